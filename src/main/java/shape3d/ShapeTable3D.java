/*
 * Table variant whose loaded value is a Hashtable from shape id to a prepared node, and getShape
 * looks nodes up in it. resolveValue builds one root from the loaded data, then prepares each
 * item's node from that root.
 */
package shape3d;

import java.util.Hashtable;

import app.element.BaseElement;
import app.scene5.SceneNode;

import tile.TileDef;
import tile.TileVariant;

public class ShapeTable3D extends TileVariant {
	@Override
	protected Object resolveValue(Object toLoad) {
		ShapeManager3D shapeEngine = (ShapeManager3D) getManager();
		ShapeParams3D shapeDef = (ShapeParams3D) getTileDef();
		Hashtable shapeHashtable = new Hashtable();
		int count = itemCount();
		int flags = shapeDef.levelFlags;
		BaseElement root = shapeEngine.createShapeNode(toLoad,
				shapeDef.weight);
		for (int index = count - 1; index >= 0; --index) {
			ShapeData3D shapeData = (ShapeData3D) this.itemAt(index);
			String shapeId = shapeData.getName3();
			BaseElement shape;
			// With a single item the whole root is used (null id); otherwise each node is found by
			// the item's name.
			if (count == 1) {
				shape = shapeEngine.prepareShapeInstance(root, null, flags);
			} else {
				shape = shapeEngine.prepareShapeInstance(root, shapeId,
						flags);
			}
			// Duplicate names keep the last node prepared; a name not found gives null, which
			// Hashtable.put rejects with a NullPointerException.
			shapeHashtable.put(shapeId, shape);
		}
		return shapeHashtable;
	}

	protected SceneNode getShape(ShapeData3D shapeData3D) {
		Hashtable shapeHashtable = (Hashtable) this.getValue(shapeData3D);
		return (SceneNode) shapeHashtable.get(shapeData3D.getName3());
	}

	public ShapeTable3D(ShapeManager3D shapeEngine, TileDef shapeDef, String shapeId,
			int variantType) {
		super(shapeEngine, shapeDef, shapeId, variantType);
	}
}
