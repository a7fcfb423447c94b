/*
 * Border shape drawn as one filled quad held in a QuadBuffer child. onBoundsChanged rewrites the
 * quad from the bounding box, paint renders it with the combined color, and channel changes move
 * the buffer to the matching store.
 */
package app.render3;

import app.element.AbstractGroup;
import app.element.ElementNode;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.geom3d.BoundingBox;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import app.transform.Transform;

public class FilledShape extends BaseShape
{
	public FilledShape(RenderContext owner, int w, int h, int mirrorFlags)
	{
		super(owner, w, h, mirrorFlags);
		// Offset flags with bit 16 masked off, so the base flag is dropped; flag 2 is present only
		// when mirrorFlags has bit 4.
		mesh = owner.createBuffer(1, RenderFlags.buildFlagsOffset(mirrorFlags, false) & ~16);
		mesh.setStoreItem(owner.getBufferForFlags(mirrorFlags));
	}
	
	protected FilledShape(FilledShape t)
	{
		super(t);
		mesh = (QuadBuffer) t.mesh.copy();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mesh.destroy();
	}
	
	@Override
	public ElementNode getChild()
	{
		return mesh;
	}
	
	@Override
	public void paint(Graphics g, Transform t, int mirrorFlags)
	{
		Renderer3D r = (Renderer3D) g;
		
		r.setColorAlpha(getCombinedColor(), mirrorFlags);
		mesh.render(r, t, mirrorFlags);
	}
	
	@Override
	protected void onChannelChanged(int oldChannel)
	{
		super.onChannelChanged(oldChannel);
		
		RenderContext owner = (RenderContext) getOwner();
		AbstractGroup cameraTarget = 
				owner.getBufferForFlags(LayoutUtils.withMirror(getWordAt(4), oldChannel));
			mesh.setStoreItem(cameraTarget);
	}
	
	@Override
	public Object copy()
	{
		return new FilledShape(this);
	}

	@Override
	protected void onBoundsChanged(BoundingBox boundingBox)
	{
		// Clears the buffer, which also resets the stored last-quad position, before writing the
		// quad from min corner to max corner.
		mesh.clearBuffers();
		mesh.addQuad(boundingBox.minX, boundingBox.minY, 
				boundingBox.maxX, boundingBox.maxY);
	}
	
	private QuadBuffer mesh;

}
