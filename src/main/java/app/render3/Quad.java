/*
 * Selectable item whose drawing is captured into a QuadBuffer and replayed each frame. Word 3 flag
 * 2 marks the mesh stale; the constructor and setIndex set it. paint then reroutes the camera into
 * the mesh, redraws, flips Y unless word 4 flag 4 is set, and clears the flag.
 */
package app.render3;

import app.element.RenderContext;
import app.element.Renderer3D;
import app.layout.Graphics;
import app.transform.DefaultStyle;
import app.transform.Transform;

import ads.item.RasterRenderer;
import ads.item.SelectableItem;

public class Quad extends SelectableItem
{
	public Quad(RenderContext owner, int w, int h, int mirrorFlags)
	{
		super(owner, w, h, mirrorFlags);
		setAt(3, 2);
		mesh = owner
				.createBuffer(0, RenderFlags.buildFlagsOffset(mirrorFlags, true));
		mesh.setStoreItem(owner.createMatrixAttribute(mirrorFlags));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(mesh != null)
			mesh.destroy();
	}

	@Override
	public void paint(Graphics g, Transform t, int mirrorFlags)
	{
		Renderer3D r = (Renderer3D) g;

		if(containsAnyAt(3, 2))
		{
			clearAt(3, 2);
			RasterRenderer original = r.getCamera();
			r.setCamera(mesh);
			mesh.clearBuffers();

			// Drawn with the identity transform so t is applied only when the mesh renders.
			super.paint(r, DefaultStyle.IDENTITY, 0xff);
			r.setCamera(original);

			if(!containsAnyAt(4, 4))
			{
				mesh.mirrorY(getBoundsNode().getSizeY());
			}
		}

		r.setColorAlpha(getCombinedColor(), mirrorFlags);
		mesh.render(r, t, mirrorFlags);
	}

	@Override
	protected void setIndex(int newIndex)
	{
		super.setIndex(newIndex);
		// Forces a mesh rebuild on the next paint after an index change.
		setAt(3, 2);
	}

	private QuadBuffer mesh;
}
