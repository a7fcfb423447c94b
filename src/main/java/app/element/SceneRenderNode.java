/*
 * Draws a 3D scene inside a widget through a perspective camera, in one pass for a single camera
 * or in up to two eye passes for a stereo camera. draw chooses the light or effect list: the
 * parent's list, a batch set by the caller, or a default batch it builds once. For each pass it
 * picks the eye camera, composes that camera's transform into identityTransform, records the mode
 * and eye, and calls the base draw. createPaint, onBeforeDraw and applyDrawOrder then read this
 * per-pass state (renderState, transformSource, shaderSource, shaderFallback, renderMode,
 * renderPass). translateMatrix turns widget coordinates into a pick ray from the current camera.
 */
package app.element;

import com.nornetor.jmes.math.vec.VecF3D;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingSphere;
import app.geom3d.OrientedBox;
import app.geom3d.Rect2D;
import app.geom3d.Ray3D;
import app.geom3d.Shape3D;

import app.transform.Matrix4;
import app.transform.Transform;
import app.transform.Transform4;

import app.scene5.SceneNode;

import app.layout.AbstractWidget;
import app.layout.Graphics;
import app.layout.Component;

import game.render.ShapeNode;

import ads.util.ObjectBlockList;

/**
 * Renders a 3D scene embedded in a [Widget].
 */
public class SceneRenderNode extends AbstractWidget {
  protected SceneRenderNode(RenderContext owner) {
    super(owner);
    sceneContext = owner.getContext3();
    transformCache = new BoundingBox();
    transformSource = null;

    // The owner listens to this group, and createPaint calls its renderChildren at the start of
    // every pass.
    skinTarget = (AbstractGroup) owner.newObject(412);
    owner.addListener(skinTarget);

    AbstractGroup sceneSource = owner.createMatrixAttribute(1);
    owner.addListener(sceneSource);

    // A one-part primitive whose part 0 is the matrix-attribute group; it lives as long as this
    // node and is destroyed in onDestroy.
    skinnedMesh = owner.createPrimitive(1);
    skinnedMesh.setPartShape(0, sceneSource);
    skinnedMesh.clearAt(6, -1);
    // Supplies stereo eye separation and focal distance from the scene cache, read in
    // applyViewport.
    setMaterialFactory(new FovInterpolator(sceneContext.getCache()));
    set(48);
  }

  public final FovInterpolator getMaterialFactory() {
    return materialFactory;
  }

  /**
   * Sets the frustum of [target]; for a stereo camera also sets its eye separation and
   * convergence from the material factory.
   */
  protected void applyViewport(PerspectiveCamera target, float left, float top,
      float right, float bottom) {
    // Passes top before left, so the frustum call takes its arguments in a different order from
    // this method's parameters.
    target.setFrustum(top, left, right, bottom);
    if (target instanceof StereoCamera) {
      StereoCamera stereoTarget = (StereoCamera) target;
      FovInterpolator factory = getMaterialFactory();
      stereoTarget.setEyeSeparation(factory.scaleForFov(top));
      stereoTarget.setConvergence(factory.getFocalDistance());
    }
  }

  public void setCurrentTarget(PerspectiveCamera target) {
    currentTarget = target;
  }

  public void setFallbackBatch(ObjectBlockList effectChain) {
    this.fallbackBatch = effectChain;
  }

  protected void setRenderMode(int mode, int eye) {
    renderMode = mode;
    renderPass = eye;
  }

  public void setMaterialFactory(FovInterpolator interpolator) {
    this.materialFactory = interpolator;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    skinnedMesh.destroy();
  }

  @Override
  public void translateMatrix(float x, float y, Ray3D out) {
    // Without a camera the ray starts at the origin and points down negative Z. Otherwise the
    // coordinates are mapped into the widget's space before the camera computes the ray.
    if (currentTarget == null) {
      out.setOrigin(VecF3D.ZERO);
      out.setDirection(VecF3D.NEG_UNIT_Z);
    } else {
      x = mapX(x);
      y = mapY(y);
      currentTarget.computePickRay(x, y, getTransformSource(currentTarget), out);
    }
  }

  @Override
  protected void applyDrawOrder(Graphics g, int drawOrder) {
    // In the second eye pass of any mode other than 3, only bit 2 of the draw order survives; 7
    // becomes 2, and 5 becomes 0, which skips the base call.
    if (renderPass == 1 && renderMode != 3) {
      drawOrder &= 2;
    }
    if (drawOrder != 0) {
      super.applyDrawOrder(g, drawOrder);
    }
  }

  @Override
  public void draw(Graphics g, SceneNode parent, int state, int drawOrder) {
    final Renderer3D g3 = (Renderer3D) g;
    // Opens all three color channels before the passes; onBeforeDraw may narrow them per eye.
    g3.setColorWriteEnable(true, true, true);
    g3.refresh();
    if (currentTarget == null) {
      // Runs only while no camera is set; the field keeps the renderer's target 0 for later
      // frames.
      currentTarget = g3.getTarget(0);
    }
    ObjectBlockList pipeline;
    if (fallbackBatch == null) {
      // Under a DepthSortedNode parent, that parent's light list is used, with the parent as
      // fallback. Otherwise a one-element batch holding an Arc with fixed values is built and
      // stored in fallbackBatch, so later frames reuse it.
      if (parent instanceof DepthSortedNode) {
        pipeline = ((DepthSortedNode) parent).getLightList();
        shaderSource = pipeline;
        shaderFallback = parent;
      } else {
        Arc defaultFilter = (Arc) sceneContext.getDevice().newObject(403);
        defaultFilter.setSegments(1);
        defaultFilter.getTransformSynced().setVector4(0.7853982F, 1, 1, -1);

        fallbackBatch = new ObjectBlockList(1);
        fallbackBatch.add(defaultFilter);

        pipeline = fallbackBatch;
        shaderSource = pipeline;
        shaderFallback = null;
      }
    } else {
      // A batch set through setFallbackBatch, or one built on an earlier frame, takes priority,
      // and no fallback node is passed.
      pipeline = fallbackBatch;
      shaderSource = pipeline;
      shaderFallback = null;
    }

    PerspectiveCamera camera = currentTarget;
    int pipelineCount = g3.getStackTop().getState();
    // Stereo rendering is considered when the stack-top state is 4 or counts as finished, or when
    // the scene cache reports convergence.
    boolean liveFeed = (pipelineCount == 4 ||
        Component.isFinished(pipelineCount));
    if (camera instanceof StereoCamera &&
        (liveFeed || sceneContext.getCache().hasConvergence())) {
      // With state 3, sort mode 0 draws only the left eye, sort mode 1 only the right, and any
      // other sort mode draws neither. Every other state draws both.
      if (pipelineCount != 3 || sceneContext.getSortMode() == 0) {
        // render left-eye
        renderState = applyTransform(g3, camera, 0, identityTransform, drawOrder);
        // transformSource always aliases the single identityTransform matrix, which each
        // applyTransform overwrites, so createPaint binds the transform composed for the current
        // pass.
        transformSource = identityTransform;
        setRenderMode(pipelineCount, 0);
        super.draw(g3, parent, state, drawOrder);
      }

      if (pipelineCount == 3 && sceneContext.getSortMode() != 1) {
        // Don't need the right-eye.
        return;
      }
      // render right-eye
      renderState = applyTransform(g3, camera, 1, identityTransform, drawOrder);
      transformSource = identityTransform;
      // The right eye falls through to the base draw call after the if-else, shared with the
      // single-camera path.
      setRenderMode(pipelineCount, 1);
    } else {
      // single camera
      renderState = applyTransform(g3, camera, 2, identityTransform, drawOrder);
      transformSource = identityTransform;
      // A single camera always uses mode 0 with eye 2, which keeps all color channels open in
      // onBeforeDraw.
      setRenderMode(0, 2);
    }
    super.draw(g3, parent, state, drawOrder);
  }

  @Override
  public int flagsFor(boolean windowState) {
    int flags = super.flagsFor(windowState);
    final PerspectiveCamera camera = getCurrentTarget();
    // With no camera the base flags pass through unchanged.
    return camera != null ? adjustFlags(camera, flags) : flags;
  }

  @Override
  protected Shape3D resolveBrush(SceneNode parent, Transform v,
      Shape3D bounds) {
    // When not clipping, a parent with no appearance keeps the given bounds. An appearance with no
    // fill sphere yields null. A sphere whose containment test against the bounds returns 0 also
    // yields null; any other result keeps the bounds.
    if (clipping) {
      return super.resolveBrush(parent, v, bounds);
    } else {
      ShapeNode b = parent.getAppearance();
      if (b == null) {
        return bounds;
      } else {
        BoundingSphere bb = b.getFillStyle();
        if (bb == null) {
          return null;
        } else {
          if (bounds.getContainment(bb.centerX, bb.centerY, bb.centerZ, bb.radius) == 0) {
            return null;
          }
          return bounds;
        }
      }
    }
  }

  @Override
  protected Shape3D createPaint(Graphics g, SceneNode parent, int options) {
    Renderer3D g3 = (Renderer3D) g;
    // Order matters: the skin group renders first, the chosen camera and composed transform are
    // bound, the light list is drawn and primitives are flushed, and only then is the viewport set
    // for this mode and eye.
    skinTarget.renderChildren(g3, options);
    g3.bindTarget(renderState, transformSource);
    g3.renderList(shaderSource, shaderFallback);
    g3.flushPrimitives();
    final Rect2D vp = computeBounds(renderMode, renderPass);
    g3.setViewportForTarget(vp.left, vp.top, vp.width, vp.height);

    Shape3D out;
    // Option 64 gives an axis box over the viewport with depth from -far to -near; viewport
    // (0,0,320,240) with near 1 and far 100 gives (0,0,-100) to (320,240,-1). Option 32 gives an
    // oriented box from the camera's cached planes moved by the position stack. The returned
    // objects are reused fields.
    if (containsAll(64)) {
      transformCache.set(vp.left, vp.top, -renderState.getFarPlane(),
          vp.left + vp.width, vp.top + vp.height, -renderState.getNearPlane());
      out = transformCache;
    } else if (containsAll(32)) {
      trailBuffer.copyPlanesFrom(renderState.getCachedMatrix());
      trailBuffer.transform(g3.getPositionStack());
      out = trailBuffer;
    } else {
      out = null;
    }
    return out;
  }

  @Override
  protected void onBeforeDraw(Graphics g) {
    super.onBeforeDraw(g);
    Renderer3D g3 = (Renderer3D) g;
    // In mode 1 the left eye writes only the first color channel and the right eye only the other
    // two; all other modes write all three.
    if (renderMode == 1) {
      if (renderPass == 0) {
        g3.setColorWriteEnable(true, false, false);
      } else {
        g3.setColorWriteEnable(false, true, true);
      }
    } else {
      g3.setColorWriteEnable(true, true, true);
    }
  }

  /**
   * Clears the draw-order bits 4 and 8 when [camera] does not have the matching state bits set.
   */
  private int adjustFlags(PerspectiveCamera camera, int flags) {
    // With flags 12 and a camera that has only 64 set in slot 7, bit 8 is cleared and 4 is
    // returned.
    if (!camera.containsAnyAt(7, 64)) {
      flags &= ~4;
    }
    if (!camera.containsAnyAt(7, 128)) {
      flags &= ~8;
    }
    return flags;

  }

  private static Transform4 getTransformSource(
      final PerspectiveCamera camera) {
    // Uses the world transform for a parented camera and the local transform otherwise.
    return (Transform4) (camera.getParent() != null ?
        camera.getWorldTransform() : camera.getLocalTransform());
  }

  /**
   * Picks the camera for [which] (0 or 1 for the eyes of a stereo camera, 2 for a single camera)
   * and builds its transform into [cameraTransform]. Returns the picked camera.
   */
  private PerspectiveCamera applyTransform(Renderer3D g3,
      PerspectiveCamera camera, int which,
      Transform cameraTransform, int state) {
    Transform4 cameraMatrix = getTransformSource(camera);
    final PerspectiveCamera cameraBuffer;
    // Eyes 0 and 1 of a stereo camera are swapped for that eye's camera, whose local transform is
    // later composed in. For eye 2 or a non-stereo camera, the camera itself is returned and
    // nothing extra is composed.
    if (which != 2 && camera instanceof StereoCamera) {
      camera = ((StereoCamera) camera).getEye(which == 0 ? 0 : 1);
      cameraBuffer = camera;
    } else {
      cameraBuffer = null;
    }
    applyMatrixChain(g3, cameraMatrix, cameraBuffer, cameraTransform, state);
    return camera;
  }

  private void applyMatrixChain(Renderer3D g3, Transform m1,
      PerspectiveCamera cameraBuffer, Transform out, int state) {
    // Combine:
    // * the camera's own transform
    // * the renderer's scratch stack, filtered by the state bits
    // * the eye camera's local transform
    if (m1 == null) {
      // With no camera transform, the output holds only the eye's local transform, or is reset
      // when there is no eye camera.
      if (cameraBuffer != null) {
        out.applyTransform(cameraBuffer.getLocalTransform());
      } else {
        out.reset();
      }
    } else {
      out.applyTransform(m1);
      // Only bits 4 and 8 of the draw order select how the scratch stack joins the transform. Both
      // bits (12, for example from 13) compose the whole stack, 4 alone drops its translation, and
      // 8 alone clears its vector. A missing or identity stack is skipped.
      state &= 0xc;
      if (state != 0) {
        Transform stackTop = g3.getScratchStack();
        if (stackTop != null && !stackTop.isIdentity()) {
          if (state == 12) {
            out.composeWith(0, stackTop);
          } else {
            // A scratch from the stack serves as working space; releaseScratch(1) follows every use
            // of it.
            Transform cs = stackTop.obtainScratch(1);
            cs.applyTransform(stackTop);
            if (state == 4) {
              cs.clearTranslation();
            } else if (state == 8) {
              cs.clearVector();
            }
            if (!cs.isIdentity()) {
              out.composeWith(0, cs);
            }
            stackTop.releaseScratch(1);
          }
        }
      }
      // The eye camera's local transform is composed last, after the scratch stack.
      if (cameraBuffer != null) {
        out.composeWith(0, cameraBuffer.getLocalTransform());
      }
    }
  }

  /**
   * Computes the viewport for the given stereo mode and eye from the widget bounds.
   */
  protected final Rect2D computeBounds(int renderMode, int eye) {
    // Works on a copy of the widget bounds; mode 2 doubles that copy's width before the
    // sub-viewport is computed. The returned rectangle is a shared field that the next call
    // overwrites.
    boundsB.assign(getBounds());
    if (renderMode == 2) {
      boundsB.width *= 2;
    }
    Util3D.computeSubViewport(boundsB, boundsA, renderMode, eye);

    return boundsA;
  }

  protected final Rect2D computeStereoBounds() {
    // Uses the stereo3DType setting as the mode and always eye 0.
    int stereoMode = getSceneContext().getState().getInt("stereo3DType");
    return computeBounds(stereoMode, 0);
  }

  /** Returns the camera the scene is rendered from. */
  public final PerspectiveCamera getCurrentTarget() {
    return currentTarget;
  }

  public final AbstractRenderer getSceneContext() {
    return sceneContext;
  }

  private final AbstractRenderer sceneContext;
  /**
   * renderMode and renderPass are written only through setRenderMode, once per pass in draw.
   */
  private int renderMode;
  private int renderPass;
  private FovInterpolator materialFactory;
  private ObjectBlockList fallbackBatch;
  /**
   * shaderSource and shaderFallback are chosen in draw and passed to renderList in createPaint.
   */
  private ObjectBlockList shaderSource;
  private SceneNode shaderFallback;
  /**
   * Reused as the axis-aligned result of createPaint for option 64.
   */
  private BoundingBox transformCache;

  /**
   * Reused as the oriented result of createPaint for option 32.
   */
  private final OrientedBox trailBuffer = new OrientedBox();

  private Transform4 transformSource;

  /**
   * boundsA receives the computed viewport, and boundsB holds the scratch copy of the widget
   * bounds.
   */
  private final Rect2D boundsA = new Rect2D();
  private final Rect2D boundsB = new Rect2D();

  /** The camera the scene is rendered from. */
  private PerspectiveCamera currentTarget;

  private SkinnedMesh skinnedMesh;
  private final AbstractGroup skinTarget;

  /** The camera chosen for the current pass. */
  private PerspectiveCamera renderState;

  /**
   * The one matrix into which every pass composes its camera transform.
   */
  private final Transform4 identityTransform = new Matrix4();
}
