/*
 * Table variant for multi-part definitions: the loaded value is kept unchanged, and each item's
 * node is built on request from the definition's shape factory rather than looked up. It is
 * created with variant type 2 and the suffix "jpg".
 */
package shape3d;

import ads.item.RasterImage;
import ads.sort.ObjectFactory;

import app.element.RenderContext;
import app.scene5.SceneNode;

import tile.TileDef;

public class JpgShapeTable3D extends ShapeTable3D {

	@Override
	protected Object resolveValue(Object data) {
		// The raw loaded object is what getValue later passes to getShape.
		return data;
	}

	@Override
	protected SceneNode getShape(ShapeData3D shapeData3D) {
		ShapeParams3D params = (ShapeParams3D) this.getTileDef();
		ObjectFactory factory = params.shape;
		float weight = params.weight;
		Object value = this.getValue(shapeData3D);

		SceneNode shape;
		if (factory instanceof RenderContext) {

			RenderContext context = (RenderContext) factory;
			// Only shape type 430 builds through the render context, passing weight as both size
			// arguments and the value as an image; other types give null.
			if (params.shapeType == 430) {
				shape = context.createShape(params.shapeIndex, weight, weight,
						(RasterImage) value, 0.0F);
			} else {
				shape = null;
			}
		} else {
			shape = (SceneNode) factory.newObjectWith(params.shapeType,
					params.shapeIndex, value);
		}
		shape.reset();
		return shape;
	}

	public JpgShapeTable3D(ShapeManager3D shapeEngine, TileDef shapeDef, String name) {
		super(shapeEngine, shapeDef, name, 2);
		this.setSuffix("jpg");
	}
}
