/*
 * Deforms a mesh by the bones found under a root node kept in child slot 0. Setting the root or
 * appearance raises flag 512 in slot 3. The next evaluate then rebuilds the skin data: it collects
 * the bones, keeps up to a capped number of weighted influences per vertex, normalizes them, adds
 * bone-index and weight arrays to the vertex source, and stores each vertex's position under each
 * influencing bone's primary transform. Later evaluations render the bone tree and blend those
 * stored positions through each bone's secondary transform by weight into the interleaved data,
 * then mark the mesh for update. The scratch objects are static and shared by every instance.
 */
package app.element;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.util.ArrayOps;

import ads.util.ObjectBlockList;

import app.pixel.ArrayTypes;

import app.scene5.SceneLayerBase;

import app.scene5.SceneNodes;

import app.transform.Matrix4;
import app.transform.MatrixStack;
import app.transform.ScaleTransform;
import app.transform.Transform;
import app.transform.Transform4;

import log.Log;

/**
 * A mesh whose vertices are deformed by a hierarchy of bones.
 */
public class SkinnedMeshNode extends SkinnedMesh {
  protected SkinnedMeshNode(SkinnedMeshNode src) {
    super(src);
    // Clones the vertex source and copies the stored skinned positions from the source mesh.
    vertexSource = VertexBuffer2.cloneOrNull(src.vertexSource, true);
    skinnedBuffer = ArrayOps.copyOf(src.skinnedBuffer, skinnedBuffer);
  }

  public SkinnedMeshNode(SceneLayerBase owner, int id, int components) {
    // Defaults to one UV set, brush mode 0 and no root.
    this(owner, id, components, 1, 0, null);
  }

  public SkinnedMeshNode(SceneLayerBase owner, int id, int components,
      int uvSets, int brushMode, DepthSortedNode root) {
    super(owner, id, components, uvSets, brushMode);
    // initSkinning reserves the child slot that setRoot fills next.
    initSkinning();
    setRoot(root);
  }

  private static Object buildSkinnedVertices(Object source, int sourceType, ScaleTransform scale,
      int components, int transformsPerVertex, IndexedBuffer[] boneSets,
      byte[] boneWeights) {
    // Count the bone influences that are in use.
    int vertexCount = ArrayOps.lengthOf(source) / components;
    int realWeights = 0;
    int boneUVOffset = 0;
    for (int i = 0; i < vertexCount; ++i) {
      for (int j = 0; j < transformsPerVertex; ++j) {
        if (boneWeights[boneUVOffset + j] != Byte.MAX_VALUE) {
          ++realWeights;
        }
      }
      boneUVOffset += transformsPerVertex;
    }

    // Allocate a buffer for the transformed vertices.
    final float[] fVertices;
    final int[] iVertices;
    int transformedBufferSize = realWeights * components;
    if (sourceType == 66) {
      iVertices = new int[transformedBufferSize];
      fVertices = null;
    } else {
      fVertices = new float[transformedBufferSize];
      iVertices = null;
    }

    int apiIndex = 0;
    int i = 0;

    // For each source vertex v:
    // For each bone b that influences v:
    for (int v = 0; v < vertexCount; ++v) {
      int weightNdx = v * transformsPerVertex;

      for (int w = 0; w < transformsPerVertex; ++w) {
        int bi = boneWeights[weightNdx + w];
        if (bi != Byte.MAX_VALUE) {
          // Apply transformation [mb] to vertex [vertex with index v].
          Transform mb = boneSets[bi].getPrimary();
          final VecF3D tmp = scratchVec;
          // Reads the vertex's position from its start in the source, applies the bind scale first
          // and the bone's primary transform second, and stores three floats per used slot.
          tmp.setFromArray((float[]) source, apiIndex);
          if (scale != null) {
            scale.transformVector(tmp, 1);
          }
          mb.transformVector(tmp, 1);

          // Store the transformed values
          tmp.copyToArray(fVertices, i);
          i += 3;
        }
      }

      apiIndex += components;
    }

    return iVertices != null ? iVertices : fVertices;
  }

  private void rebuildSkinData() {
    // Clears the rebuild flag so this runs once until setRoot or setAppearance raises it again.
    clearAt(3, 512);

    DepthSortedNode root = getRootBone();

    // Collect the bones below the root.
    final ObjectBlockList elements = scratchElements;
    elements.clear();
    // The order of the collected bones fixes the bone indices stored in boneWeights and the order
    // of boneSets.
    int boneCount = collectBones(root, elements);
    BaseElement[] bones = new BaseElement[boneCount];
    elements.copyInto(bones);
    setBones(bones);
    final VertexBuffer2 appearance = getVertexSource();
    final VertexArray source = appearance.getInterleavedArray();
    final int vertexCount = source.getVertexCount();
    final int sourceType = source.type;

    // Limit the number of transformations per vertex.
    int maxBoneWeights;
    // Type 66 is capped at 2 influences; other types use the maxTransformsPerVertex setting. The
    // cap never exceeds the bone count: with a setting of 4, 3 bones and 100 vertices, there are 3
    // slots per vertex and 300 slots in all.
    if (sourceType == 66) {
      maxBoneWeights = 2;
    } else {
      maxBoneWeights = source.getContext()
          .getState().getInt("maxTransformsPerVertex");
    }
    if (boneCount < maxBoneWeights) {
      maxBoneWeights = boneCount;
    }
    int maxBoneWeightElements = maxBoneWeights * vertexCount;

    // Configure the new data to be exported to the vertex buffer.
    final int dataType = sourceType == 4 ? 4 : 66;
    final RenderContext context = getRoot();
    boneWeights = new byte[maxBoneWeightElements];
    vertexBuffer = ArrayTypes.newArray(dataType, maxBoneWeightElements);

    // Calculate the bone weights for each vertex.
    computeBoneWeights(boneSets, maxBoneWeights, vertexCount,
        boneWeights, vertexBuffer, dataType);

    // Integer weights are shifted right by 8 after conversion.
    if (dataType == 66) {
      ArrayOps.shiftRightInts((int[]) vertexBuffer,
          8, 0, maxBoneWeightElements);
    }

    // Prepare skinning arrays to bind to the vertex buffer.
    final String name = getName();
    // Array type 6 holds the bone-index bytes and type 7 the weights, each with one component per
    // influence slot. evaluate later finds the type-6 array to learn the slot count.
    final VertexArray boneWeightArray = context.createVertexArray(
        6, 0,
        maxBoneWeights, vertexCount, name);
    final int arrayType = dataType;
    final VertexArray weightArray = context.createVertexArray(
        7, arrayType, maxBoneWeights,
        vertexCount, name);
    boneWeightArray.setBytes(0, boneWeights, 0, vertexCount);
    weightArray.writeData(0, vertexBuffer, 0, vertexCount, arrayType);

    appearance.addArray(6, boneWeightArray);
    appearance.addArray(7, weightArray);

    // Calculate a cached transformed vertex buffer object.
    final int sourceComponentCount = source.componentCount;
    final IndexedBuffer[] boneList = boneSets;
    final ScaleTransform m = getAppearance2().getOwnBuffer();
    // The bind matrix is used only when it exists and is not the identity.
    final ScaleTransform bindMatrix = m == null ||
        m.isIdentity() ? null : m;
    // This is the array that evaluate later overwrites with blended positions, so the stored
    // skinned positions come from the data as it stands at rebuild time.
    bufferCache = source.getCurrentData();
    skinnedBuffer = buildSkinnedVertices(bufferCache, sourceType,
        bindMatrix, sourceComponentCount, maxBoneWeights, boneList, boneWeights);
    // For type 66 the own buffer becomes the bind matrix, or the identity, with its uniform scale
    // doubled; evaluate undoes it with scale times 2. Otherwise the own buffer is cleared unless
    // flag 1024 is set.
    if (sourceType == 66) {
      final ScaleTransform bs = scratchTranslation;
      if (bindMatrix == null) {
        bs.reset();
      } else {
        bs.applyTransform(bindMatrix);
      }
      bs.setUniformScale(bs.getScaleIfUniform() * 2.0F);
      appearance.setOwnBuffer(bs);
    } else if (!containsAnyAt(3, 1024)) {
      appearance.setOwnBuffer(null);
    }

    // Update the bones.
    SceneNodes.updateHitState(root, 3, 256, 3, 128);
    SceneNodes.updateHitState(root, 0, 1024, 0, 2048);
  }

  private static void blendVertices(float[] source, float[] out,
      int sourceElements, int sourceIncrByElements,
      int transformsPerVertex, IndexedBuffer[] boneSets,
      byte[] boneWeights, float[] vertexBuffer) {
    // Each used slot consumes the next three stored floats, matching buildSkinnedVertices. The
    // output index steps back 3 after each slot so all influences land on the same vertex, then
    // advances by the component count per vertex.
    int apiIndex = 0;
    int weightNdx = 0;
    int originalElementI = 0;

    // For each source vertex v:
    for (int v = 0; v < sourceElements; ++v) {
      // For each bone b that influences v:
      for (int w = 0; w < transformsPerVertex; ++w) {
        int bi = boneWeights[weightNdx + w];
        if (bi != Byte.MAX_VALUE) {
          float x = source[apiIndex++];
          float y = source[apiIndex++];
          final float z = source[apiIndex++];

          Transform mb = boneSets[bi].getSecondary();
          final VecF3D tmp = scratchVec;
          tmp.setFromArray(source, apiIndex - 3);
          mb.transformVector(tmp, 1);

          float w0 = vertexBuffer[weightNdx + w];
          // Used slots always come first, with the heaviest first, so slot 0 starts the sum. For
          // example, weights 0.75 and 0.25 on transformed x values 4 and 8 give 3 + 2 = 5.
          if (w0 == 1) {
            out[originalElementI++] = tmp.x;
            out[originalElementI++] = tmp.y;
            out[originalElementI++] = tmp.z;
          } else {
            // The first influence sets the value, later ones add to it.
            if (w == 0) {
              out[originalElementI++] = tmp.x * w0;
              out[originalElementI++] = tmp.y * w0;
              out[originalElementI++] = tmp.z * w0;
            } else {
              out[originalElementI++] += tmp.x * w0;
              out[originalElementI++] += tmp.y * w0;
              out[originalElementI++] += tmp.z * w0;
            }
          }
          originalElementI -= 3;
        }
      }
      weightNdx += transformsPerVertex;
      originalElementI += sourceIncrByElements;
    }
  }

  private static int collectBones(final DepthSortedNode root,
      final ObjectBlockList elements) {
    // Removes items from the end backward so the indices still to be visited stay valid.
    SceneNodes.queryAt(root, -2, -2, elements);
    // Keep only the elements that have an attachment.
    for (int i = elements.size() - 1; i >= 0; --i) {
      BaseElement b = (BaseElement) elements.get(i);
      if (b.getAttachment() == null) {
        elements.removeAt(i);
      }
    }
    return elements.size();
  }

  private final VertexBuffer2 getVertexSource() {
    if (vertexSource == null) {
      // Built once from the superclass's appearance and cached. getActiveAppearance returns it
      // from then on.
      vertexSource = VertexBuffer2.setFirstArrayType(super.getActiveAppearance(),
          4);
    }
    return vertexSource;
  }

  /**
   * Cycle through the bones, creating a table of the index of each vertex and the indices of the
   * bones that affect each of the vertex's positions.
   */
  private static void computeBoneWeights(IndexedBuffer[] boneList,
      int transformsPerVertex, int vertexCount, byte[] bonesOnVertices,
      Object vertexBuffer, int vertexBufferType) {
    final int boneCount = boneList.length;
    // Each bone's list pairs vertex indices with integer weights. The per-bone cursor advances
    // only when its index equals the current vertex, so one pass over the vertices consumes each
    // list from front to back.
    int[] boneSetIndices = new int[boneCount];
    int sublistCount = vertexCount * transformsPerVertex;
    int[] vertexWeightCalculationBuffer = new int[sublistCount];

    // Mark every influence slot as unused.
    ArrayOps.fillBytes(bonesOnVertices, Byte.MAX_VALUE, 0, bonesOnVertices.length);

    // For each source vertex i:
    int boneUVOffset = 0;
    for (int i = 0; i < vertexCount; ++i) {
      // For each bone j that uses vertex i:
      for (int j = 0; j < boneCount; ++j) {
        IndexedBuffer localWeightBuffer = boneList[j];
        short[] boneWeightIndices = localWeightBuffer.getIndices();
        int[] boneWeightValues = localWeightBuffer.getOrder();

        int boneNdx = boneSetIndices[j];

        if ((boneNdx) < boneWeightIndices.length &&
            (boneWeightIndices[(boneNdx)] == (i))) {
          int boneWeight = boneWeightValues[boneNdx];
          // A zero weight aborts the rebuild with an IllegalStateException.
          if (boneWeight == 0) {
            throw new IllegalStateException("SkeletonMeshJMES."
                + "initBoneInfluencesFromRaw(): Zero weight detected!");
          }
          // Insert the bone so that the influences stay sorted by descending weight.
          int destIndex;
          // Inserts so that weights stay in descending order. With 2 slots, weight 5 lands in slot
          // 0; a later weight 9 finds 5 not greater, moves to k=0 and shifts 5 down, giving [9,5].
          comparisons: for (int k = transformsPerVertex - 1;
                k >= 0; --k) {
            if (k == 0
                || vertexWeightCalculationBuffer[boneUVOffset + k - 1] > boneWeight) {
              destIndex = boneUVOffset + k;
              int offs =
                   (transformsPerVertex - k - 1);
              ArrayOps.insertByte(bonesOnVertices,
                   destIndex, (offs),
                  (byte) (j));
              ArrayOps.insertInt(vertexWeightCalculationBuffer,
                   destIndex, (offs),
                  boneWeight);
              break comparisons;
            }
          }
          boneSetIndices[j]++;
        }
      }
      boneUVOffset += transformsPerVertex;
    }
    final float[] vertexWeightsFloat = new float[sublistCount];

    // Normalize the weights of each vertex so that they sum to 1.
    boneUVOffset = 0;
    // Divides each used weight by the vertex's total, so 9 and 5 become about 0.643 and 0.357.
    // Unused slots stay 0.
    for (int i = 0; i < vertexCount; ++i) {
      float total = 0;
      for (int j = 0; j < transformsPerVertex; ++j) {
        int l = boneUVOffset + j;
        if (bonesOnVertices[l] != Byte.MAX_VALUE) {
          total += vertexWeightCalculationBuffer[l];
        }
      }
      for (int j = 0; j < transformsPerVertex; ++j) {
        int l = boneUVOffset + j;
        if (bonesOnVertices[l] != Byte.MAX_VALUE) {
          vertexWeightsFloat[l] =
              ((float) vertexWeightCalculationBuffer[l])
                  / total;
        }
      }
      boneUVOffset += transformsPerVertex;
    }

    // Bind the calculated weight values to the vertex array.
    ArrayOps.convertArray(vertexWeightsFloat, 0, 4,
        vertexBuffer, 0, vertexBufferType, sublistCount, Util3D.DEPTH_CONVERTER);
  }

  private void initSkinning() {
    // One fixed child slot holds the root bone (setRoot, getRootBone). Flag 1024 keeps the
    // source's own buffer and enables undoing the bind scale in evaluate.
    initCapacity(1, false);
    setAt(3, 1024);
  }

  @Override
  protected final VertexBuffer2 getActiveAppearance() {
    return getVertexSource();
  }

  @Override
  public int evaluate(int timeFlags) {
    // Rebuilds before the base evaluation so that deformation uses the new data.
    if (containsAnyAt(3, 512)) {
      rebuildSkinData();
    }
    int skinState = super.evaluate(timeFlags);
    // A result of Integer.MAX_VALUE skips deformation.
    if (skinState != Integer.MAX_VALUE) {
      // Perform the deformation algorithm on the attached data.
      final IndexedBuffer[] boneSets = this.boneSets;
      if (boneSets != null && boneSets.length > 0) {
        DepthSortedNode root = getRootBone();
        final VertexBuffer2 source = getVertexSource();
        final VertexArray interleavedArray = source.getInterleavedArray();
        VertexArray boneWeightArray = source.findArrayByType(6);
        Object initialVertexData = bufferCache;
        final int vertexLength = interleavedArray.getVertexCount();
          int sourceType = interleavedArray.type;
        int components = interleavedArray.componentCount;
          int secondaryComponents = boneWeightArray.componentCount;

        // The shared entry-cache stack is reset so that renderTree starts from an empty transform.
        final MatrixStack masterTransform = BaseElement.getEntryCache();
        masterTransform.reset();
        ScaleTransform bindScale = null;
        ScaleTransform bsDefault = null;
        final boolean hasSrcMatrix = containsAnyAt(3, 1024);
        if (hasSrcMatrix) {
          bsDefault = getAppearance2().getOwnBuffer();
          if (bsDefault != null) {
            bindScale = scratchScale;
          }
        }
        if (bindScale != null) {
          float scale = bsDefault.scale;
          // Undo the bind scale and translation.
          bindScale.setUniformScale(1 /
              (sourceType == 66 ? scale * 2.0F : scale));
          bindScale.setTranslation(
              -bsDefault.translateX,
              -bsDefault.translateY,
              -bsDefault.translateZ);
        }
        root.renderTree(masterTransform, bindScale);
        if (sourceType == 66) {
          Log.unimplemented("SkeletonMeshJMES.", "animate");
        } else {
          blendVertices((float[]) skinnedBuffer,
              (float[]) initialVertexData, vertexLength,
              components, secondaryComponents,
              this.boneSets, this.boneWeights,
              (float[]) vertexBuffer);
        }
        // Writes the data back into the interleaved array for every vertex, then flags the mesh
        // for update.
        interleavedArray.writeData(0, initialVertexData, 0,
            interleavedArray.getVertexCount(), sourceType);
        // Update the vertex positions now that
        // they've been changed.
        markNeedsUpdate();
      }
    }
    return skinState;
  }

  @Override
  public void setAppearance(VertexBuffer2 mesh) {
    super.setAppearance(mesh);
    // A new appearance needs new weight arrays and stored positions, so a rebuild is flagged.
    setAt(3, 512);
  }

  public final DepthSortedNode getRootBone() {
    return (DepthSortedNode) childAt(0);
  }

  public final boolean isRootOrChild(BaseElement node) {
    final DepthSortedNode root = getRootBone();
    // True for the root itself or any node below it.
    return node == root
        || SceneNodes.isDescendantOf(node, root);
  }

  /**
   * Bone i's attachment becomes boneSets[i]. Each is bound to the transform to that bone, computed
   * into the shared scratch matrix, and then flushed.
   */
  public void setBones(BaseElement[] boneHookup) {
    final int count = boneHookup.length;
    skinBones = (BaseElement[])
        ArrayOps.copyObjectsInto(boneHookup,
            new BaseElement[count]);
    boneSets = new IndexedBuffer[count];
    final Transform4 stackTop = scratchMatrix;
    for (int i = 0; i < count; ++i) {
      final BaseElement current = skinBones[i];
      isRootOrChild(current);
      final IndexedBuffer transformBuffer = current.getAttachment();
      boneSets[i] = transformBuffer;
      computeTransformTo(current, stackTop);
      transformBuffer.bindTo(stackTop);
      transformBuffer.flush();
    }
  }

  public void setRoot(DepthSortedNode node) {
    setChildAt(0, node);
    setAt(3, 512);
  }

  @Override
  public Object copy() {
    return new SkinnedMeshNode(this);
  }

  /** Bone index of each influence slot; 127 marks an unused slot. */
  private byte[] boneWeights;
  /** Normalized weight of each influence slot, in the vertex buffer's data type. */
  private Object vertexBuffer;

  /**
   * Positions under each influencing bone's primary transform, three floats per used slot, in
   * vertex-then-slot order.
   */
  private Object skinnedBuffer;
  /** The interleaved array's data, which receives the deformed positions. */
  private Object bufferCache;

  /** The array of joints that attaches to this mesh. */
  private BaseElement[] skinBones;

  /**
   * One attachment per bone; the index matches the bytes stored in boneWeights.
   */
  private IndexedBuffer[] boneSets;

  private VertexBuffer2 vertexSource;

  /**
   * Static scratch objects shared by every instance.
   */
  private static final ObjectBlockList scratchElements =
      new ObjectBlockList(8, 8);
  private static final ScaleTransform scratchScale =
      new ScaleTransform();
  private static final ScaleTransform scratchTranslation =
      new ScaleTransform();
    private static final Transform4
      scratchMatrix = new Matrix4();
  private static final VecF3D scratchVec = new VecF3D();
}
