/*
 * Border shape drawn as a rectangle outline in an OutlineRect child. Bounds changes redraw the
 * four edges, paint draws them with the combined color, and renderSelf hit-tests against the
 * border width. Channel changes move the outline to the matching buffer.
 */
package app.render3;

import com.nornetor.jmes.math.vec.VecF3D;

import app.element.AbstractGroup;
import app.element.ElementNode;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.geom3d.BoundingBox;
import app.geom3d.Ray3D;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import app.transform.Transform;

import ads.sort.FilteredSink;

import game.render.RenderUtil;

public class OutlineShape extends BaseShape
{
	public OutlineShape(RenderContext owner, int w, int h, int mirrorFlags)
	{
		super(owner, w, h, mirrorFlags);
		// With word 2 flag 256 cleared, renderSelf hits only near the outline, not anywhere inside
		// the shape.
		clearAt(2, 256);
		// Mode 4 with plain flags; flag 2 is present only when mirrorFlags has bit 4.
		outline = owner.createRange(4, RenderFlags.buildFlagsPlain(mirrorFlags, false));
		outline.setStoreItem(owner.getBufferForFlags(mirrorFlags));
	}

	protected OutlineShape(OutlineShape t)
	{
		super(t);
		outline = (OutlineRect) t.outline.copy();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		outline.destroy();
	}

	/**
	 * Overriden to report the child node to the scene graph.
	 */
	@Override
	public ElementNode getChild()
	{
		return outline;
	}

	@Override
	public void paint(Graphics g, Transform t, int mirrorFlags)
	{
		Renderer3D r = (Renderer3D) g;

		r.setColorAlpha(getCombinedColor(), mirrorFlags);
		outline.draw(r, t, mirrorFlags);
	}

	@Override
	public void renderSelf(Ray3D ray, float line, FilteredSink sink)
	{
		// E.g. with border width 2, a ray sampling 1.5 from the outline hits and one sampling 3
		// does not.
		if(containsAnyAt(2, 256) || outline.sampleAt(ray) < getBorderWidth())
			RenderUtil.drawEffect(this, VecF3D.UNIT_Z, line, sink, 0);
	}

	@Override
	protected void onChannelChanged(int oldChannel)
	{
		super.onChannelChanged(oldChannel);

		RenderContext owner = (RenderContext) getOwner();
		AbstractGroup cameraTarget = owner.getBufferForFlags(LayoutUtils
				.withMirror(getWordAt(4), oldChannel));
		outline.setStoreItem(cameraTarget);
	}

	@Override
	public Object copy()
	{
		return new OutlineShape(this);
	}

	@Override
	protected void onBoundsChanged(BoundingBox boundingBox)
	{
		outline.markDirty();
		// drawRect writes the four edges as four drawLine calls going around the box.
		outline.drawRect(boundingBox.minX, boundingBox.minY, 
				boundingBox.maxX, boundingBox.maxY);
	}

	private OutlineRect outline;
}
