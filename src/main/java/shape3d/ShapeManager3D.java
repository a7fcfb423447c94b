/*
 * Registry that loads shape stores from XML, makes one ShapeData3D item per listed entry, and
 * prepares the scene nodes the tables hand out. createLoader supplies the reader. convert returns
 * the store, adding an entry named after the key when none was listed. applyToVariant then adds
 * the items. A table's resolveValue calls createShapeNode once and prepareShapeInstance per item.
 * prepareShape detaches or copies a subtree, bakes its world transform into it, and applies bit
 * flags via applyFlagsToNode.
 */
package shape3d;

import ads.config.AppEngine;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;

import app.element.AbstractRenderer;
import app.element.BaseElement;
import app.element.DepthSortedNode;
import app.element.RenderContext;
import app.element.SkinPart;
import app.element.SkinnedMesh;
import app.element.VertexBuffer2;

import app.resource.ResourceLoader;

import app.resource3.ResourceItem;
import app.resource3.ResourceKey;
import app.resource3.ResourceSet;

import app.scene5.SceneNode;
import app.scene5.SceneNodes;

import app.scene7.BaseSceneNode;
import app.scene7.TransformNode;

import app.transform.Matrix4;
import app.transform.Transform;
import app.transform.TransformMatrix;

import app.uri.UriUtil;

import log.Log;

import tile.Tile;
import tile.TileDef;
import tile.TileRegistry;
import tile.TileVariant;

public class ShapeManager3D extends TileRegistry {

	public final AbstractRenderer getScene() {
		return getContext().getRemoteConfig();
	}

	/**
	 * variants must be an Object[] of elements; this uses the instance's rotateX and rotateY
	 * settings.
	 */
	public BaseElement createShapeNode(Object variants, float scale) {
		return createShapeGroup(getScene().getDevice(), (Object[]) variants,
				scale, rotateX, rotateY);
	}

	protected BaseElement prepareShapeInstance(BaseElement shape, String shapeId, int flags) {
		return prepareShape(shape, shapeId, flags, shapeFlags);
	}

	/**
	 * Flag bits: 1 wraps a transformed non-mesh node in a sorted node, 2 detaches from the parent
	 * instead of copying, 4 combines the parent's world transform with only the shape's own
	 * rotation; 8, 16, 32, 64 and 128 go to applyFlagsToNode.
	 */
	public static BaseElement prepareShape(BaseElement shape, String shapeId,
			int flags, int levelFlags) {

		SceneNode parent;
		TransformMatrix transform;
		boolean accumulateParent = (flags & 4) != 0;
		// A name lookup that finds nothing leaves shape null, and null is returned.
		if (shapeId != null) {
			shape = (BaseElement) SceneNodes.findFirstByName(shape, shapeId);
		} else if (!(shape instanceof SkinnedMesh)) {
			// the mesh may be wrapped as the only child of the given node
			if (shape.getChildrenCount() == 1
					&& shape.childAt(0) instanceof SkinnedMesh) {
				SceneNode shape2 = shape.childAt(0);
				shape = (SkinnedMesh) shape2;
			}
		} else {
			shape = (SkinnedMesh) shape;
		}
		if (shape != null) {
			parent = (BaseElement) shape.getParent();
			transform = new Matrix4();
			// With bit 4, the translation of the shape's own local transform is dropped, so the
			// baked transform is the parent's world transform composed with the local rotation.
			if (parent != null && accumulateParent) {
				parent.accumulateWorldTransform(transform);
				Transform rotation = new Matrix4();
				rotation.applyTransform(shape.getLocalTransform());
				// only rotation is used
				rotation.clearTranslation();
				transform.composeWith(0, rotation);
			} else {
				shape.accumulateWorldTransform(transform);
			}

			// A shape with no parent is a root and is used directly; otherwise it is detached or
			// copied.
			if (parent != null) {
				if ((flags & 2) != 0) {
					parent.removeChild2(shape);
				} else {
					// Copying leaves the source tree intact, so repeated calls with different ids
					// on one root each get their own node.
					shape = (BaseElement) shape.copy();
				}
			}

			// For a mesh, the own buffer is released, the node transform is reset, and the
			// accumulated transform goes through applyEffect.
			if (shape instanceof SkinnedMesh) {
				SkinnedMesh skinnedMesh = (SkinnedMesh) shape;

				VertexBuffer2 vertexBuffer = skinnedMesh.getAppearance2();
				if (vertexBuffer.getOwnBuffer() != null) {
					vertexBuffer.releaseBuffers();
				}
				skinnedMesh.getTransformSynced().reset();
				skinnedMesh.applyEffect(transform);
				applyFlagsToNode(skinnedMesh, flags, levelFlags);
			} else {
				// Otherwise the transform stays on the node, and each node the query collects is
				// cast to SkinnedMesh and given the flags.
				shape.getTransformSynced().applyTransform(transform);
				if ((flags & 1) != 0
						&& !shape.getLocalTransform().isIdentity()) {
					DepthSortedNode group;
					DepthSortedNode sortedNode = shape.getRoot()
							.createSortedNode(1);
					(group = sortedNode).addChild2(shape);
					shape = group;
				}
				ObjectBlockList meshes = new ObjectBlockList(8, 8);
				SceneNodes.queryAt(shape, 400, -2, meshes);
				int index = 0;
				for (int count = meshes.size(); index < count; ++index) {
					SkinnedMesh mesh = (SkinnedMesh) meshes.get(index);
					applyFlagsToNode(mesh, flags, levelFlags);
				}
			}
		}
		return shape;
	}

	private static void applyTransform(Transform transform, float scale,
			boolean rotateX, boolean rotateY) {

		// Rotates −90° about X and +90° about Y; scaling is uniform and skipped at exactly 1.
		if (rotateX) {
			transform.setRotation(1,
					(float) (-Math.PI / 2.0), 1.0F, 0.0F, 0.0F);
		}
		if (rotateY) {
			transform.setRotation(1,
					(float) (Math.PI / 2.0), 0.0F, 1.0F, 0.0F);
		}
		if (scale != 1.0f) {
			transform.scaleBy(1, scale, scale, scale);
		}
	}

	/**
	 * shapes must hold at least one element, since array[0] is read; all are attached under one
	 * new sorted node.
	 */
	public static BaseElement createShapeGroup(RenderContext scene2dDevice,
			Object[] shapes, float scale, boolean rotateX, boolean rotateY) {

		BaseElement[] array = (BaseElement[]) ArrayOps.copyObjectsInto(shapes,
				new BaseElement[shapes.length]);

		DepthSortedNode shapeGroup = scene2dDevice
				.createSortedNode(array.length);
		// create shape group
		SceneNodes.countAttached(shapeGroup, array);

		// The X rotation applies only when the first shape answers containsAnyAt(3, 32).
		boolean flipCull = (array[0].containsAnyAt(3, 32))
				&& rotateX;

		// The group transform and recursive flags are set only when there is scaling or rotation
		// to apply.
		if (scale != 1.0F || flipCull || rotateY) {
			applyTransform(shapeGroup.getTransformSynced(), scale, flipCull,
					rotateY);
			SceneNodes.setFlagsRecursive(shapeGroup, 2, 98305);
		}
		return shapeGroup;
	}

	/**
	 * Each part that has a transform node gets a modified copy instead, leaving the original node
	 * untouched; when asked, the part index is taken from channel 1 of the copy.
	 */
	private static void updateEffects(SkinnedMesh shape, boolean updatePartIndex) {
		int partCount = shape.getPartCount();

		for (int index = 0; index < partCount; ++index) {
			SkinPart part = shape.getPart(index);
			BaseSceneNode partShape = (BaseSceneNode) part.getShape();
			if (partShape.hasTransform()) {
				TransformNode transformNode = (TransformNode) partShape.getTransformNode()
						.copy();
				transformNode.clear(24);
				transformNode.setEnabled(true);
				if (updatePartIndex) {
					part.setPartIndex(transformNode.getChannel(1));
				}
				transformNode.set(8);
				partShape.setTransformNode(transformNode);
			}
		}
	}

	public static void applyFlagsToNode(SkinnedMesh skinnedShape, int flags,
			int levelFlags) {
		// Bit 64 matters only with bit 128: when set, levelFlags is written to slot 0; when clear,
		// part indexes are updated.
		boolean applyColor = (flags & 64) != 0;

		if ((flags & 128) != 0) {
			updateEffects(skinnedShape, !applyColor);
			if (applyColor) {
				skinnedShape.setAt(0, levelFlags);
			}
		}
		if ((flags & 8) != 0) {
			skinnedShape.resetPartShapes();
		}
		if ((flags & 32) != 0) {
			skinnedShape.removeShapes();
		}
		if ((flags & 16) != 0) {
			skinnedShape.updateState();
		}
	}

	/**
	 * These settings are read by createShapeNode and prepareShapeInstance.
	 */
	private boolean rotateX;
	private boolean rotateY;
	private int shapeFlags;

	@Override
	protected Tile createFlipped(Tile tile) {
		Log.unimplemented("ShapeManager3D",
				"createShapeDataFlippedX");
		return null;
	}

	@Override
	protected ResourceItem createItem(ResourceSet resourceSet, String name,
			String[] propertyNames) {
		return new ShapeData3D((ShapeTable3D) resourceSet, name, propertyNames);
	}

	@Override
	protected void applyToVariant(TileVariant variant, Object data,
			String resourcePath, String resourceName) {

		ShapeStore3DXml store = asStore(data);
		int index = 0;

		// Adds one item per entry, named by the entry's shapeID, using the definition's flags.
		for (int count = store.getShapeCount(); index < count; ++index) {
			ShapeStore3DXml.ShapeEntry entry = store.getShapeData(index);
			addVariant(variant, entry.getName3(), null, variant.getTileDef().flags,
					resourcePath, resourceName);
		}
	}

	@Override
	protected int getLayerFor(Object data) {
		// When the store names a file extension and the cache knows the type for a dummy path with
		// that extension, that type index replaces the default layer.
		String extension = asStore(data).getFileExtension();
		int layer = super.getLayerFor(data);
		if (extension != null) {
			int typeIndex = getCache().indexOfType(
					UriUtil.resolve("dummy", extension));
			if (typeIndex != -1) {
				layer = typeIndex;
			}
		}

		return layer;
	}

	@Override
	protected Object convert(ResourceKey key, Object loaded) {
		// The loaded array holds the store first; the key's last path segment names the entry
		// added when the XML listed none.
		ShapeStore3DXml store = (ShapeStore3DXml) ((Object[]) loaded)[0];
		String shapeId = UriUtil.getLastSegment(key.name);
		store.ensureShapeData(shapeId);
		return store;
	}

	@Override
	protected TileVariant createVariant(TileDef tileDef, String name,
			int variantType) {

		Object variant = null;
		// A definition with a shape factory gets a JpgShapeTable3D; any other gets a plain
		// ShapeTable3D.
		if (tileDef.isMultiPart()) {
			variant = new JpgShapeTable3D(this, tileDef, name);
		} else {
			variant = new ShapeTable3D(this, tileDef, name, variantType);
		}
		return (TileVariant) variant;
	}

	@Override
	protected ResourceKey createKey(int id, String name, int layer,
			int priority) {
		return new ShapeParams3D(id, name, layer, priority);
	}

	@Override
	protected ResourceLoader createLoader(AppEngine engine, int loaderType) {
		// Only the registry's own kind gets a reader; other loader types get null.
		return loaderType == getKind() ? new ShapeStoreXmlReader(
				engine.getTaskQueue()) : null;
	}

	protected final ShapeStore3DXml asStore(Object data) {
		return (ShapeStore3DXml) data;
	}

	protected ShapeManager3D() {
		super(null, null, 0, 0);
	}
}
