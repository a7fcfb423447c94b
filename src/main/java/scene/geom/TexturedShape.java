/*
 * Builds a textured box or cylinder mesh. Each build method gets geometry from MeshData.
 * applyAppearance then puts a sprite made from the image into child slot 0 of the mesh's first
 * vertex buffer and sets its filters. buildParts turns the result into this mesh's parts.
 */
package scene.geom;

import ads.item.RasterImage;
import app.element.AbstractGroup;
import app.element.Tex2DSprite;
import app.element.MeshData;
import app.element.RenderContext;
import app.element.SkinnedMesh;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;

public class TexturedShape extends SkinnedMesh {
	// order of the box faces and the texture region of each
	private static final int[] faceOrder={0,4,1,5,3,2};
	/**
	 * Values step in quarters of the texture, with some edges moved by 0.001 (0.251, 0.499, 0.501,
	 * 0.751).
	 */
	private static final BoundingBox2[] faceUvRects={
		new BoundingBox2(0.25f,1,0,0.501f),
		new BoundingBox2(0.5f,1,0.25f,0.501f),
		new BoundingBox2(0.75f,1,0.5f,0.501f),
		new BoundingBox2(1,1,0.75f,0.501f),
		new BoundingBox2(0.251f,0,0.499f,0.5f),
		new BoundingBox2(0.751f,0,1,0.5f)
	};
	public TexturedShape(TexturedShape other) {
		super(other);
	}
	public TexturedShape(RenderContext context, int segments, int samples) {
		super(context, segments, samples, 1, 0);
	}
	public void buildBox(BoundingBox bounds, RasterImage image){
		boolean useHints=true;
		MeshData mesh=MeshData.createQuads(getRoot(), bounds, faceOrder, faceUvRects, 1, false, useHints);
		applyAppearance(mesh, image);
		buildParts(mesh);
	}

	public void buildCylinder(float radius, float height, RasterImage image, float depth) {
		boolean useHints=true;
		// The cylinder always uses 16 segments, whatever segment count the constructor received.
		final int segments=16;
		MeshData mesh=MeshData.createCylinderEx(getRoot(), radius, height, segments, 1, false, useHints, depth);
		applyAppearance(mesh, image);
		buildParts(mesh);
	}
	protected void applyAppearance(MeshData mesh, RasterImage image){
		AbstractGroup group = mesh.vertexBuffers[0];
		group.putChild(0,getRoot().createTexturedSprite(image));
		group.getChildAt(0).setFilters(Tex2DSprite.getDefaultMinFilter(), 2 ,2);
	}
	@Override
	public Object copy(){
		return new TexturedShape(this);
	}
}
