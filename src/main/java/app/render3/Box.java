/*
 * Rectangle shape that keeps an OutlineRect vertex range as its scene-graph child and draws
 * through it. The constructor builds the range and stores it in the owner's buffer for the mirror
 * flags. setRect, refresh, destroy, channel changes and copying keep that range in step with the
 * rectangle, and paint and renderSelf read from it.
 */
package app.render3;

import com.nornetor.jmes.math.vec.VecF3D;

import app.element.AbstractGroup;
import app.element.ChildProvider;
import app.element.ElementNode;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.geom3d.BoundingBox;
import app.geom3d.Ray3D;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import app.transform.Transform;

import ads.item.RectShape;
import ads.sort.FilteredSink;

import game.render.RenderUtil;

public class Box extends RectShape implements ChildProvider
{
	public Box(RenderContext owner, int w, int h, int mirrorFlags)
	{
		super(owner, w, h, mirrorFlags);
		// Plain flags start from base 0, and flipVertices is false, so flag 2 appears only when
		// mirrorFlags has bit 4.
		outline = owner.createRange(1, RenderFlags.buildFlagsPlain(mirrorFlags, false));
		outline.setStoreItem(owner.getBufferForFlags(mirrorFlags));
	}

	public Box(Box t)
	{
		super(t);
		// Gives the copy its own OutlineRect object rather than sharing t's.
		outline = (OutlineRect) t.outline.copy();
	}

	@Override
	public void setRect(float x, float y, float w, float h)
	{
		// Marks the outline dirty before the superclass stores the new rectangle and new vertices
		// are written.
		refresh();

		super.setRect(x, y, w, h);
		outline.drawLine(x, y, w, h);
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
	protected BoundingBox combineBounds(BoundingBox src, BoundingBox dst)
	{
		outline.render(dst);
		return dst;
	}

	@Override
	public void paint(Graphics g, Transform t, int mirrorFlags)
	{
		Renderer3D r = (Renderer3D) g;

		r.setColorAlpha(getCombinedColor(), mirrorFlags);
		outline.draw(r, t, mirrorFlags);
	}

	@Override
	protected void onChannelChanged(int oldChannel)
	{
		super.onChannelChanged(oldChannel);

		RenderContext owner = (RenderContext) getOwner();
		// Re-targets the outline to the buffer chosen from word 4 combined with the old channel by
		// withMirror, so the range follows the shape.
		AbstractGroup cameraTarget = owner.getBufferForFlags(LayoutUtils
				.withMirror(getWordAt(4), oldChannel));
		outline.setStoreItem(cameraTarget);
	}

	@Override
	public Object copy()
	{
		return new Box(this);
	}

	@Override
	public void renderSelf(Ray3D ray, float line, FilteredSink sink)
	{
		// Reports a hit when word 2 has flag 256 or the ray samples the outline closer than
		// getExpansion(); the effect is drawn along +Z.
		if(containsAnyAt(2, 256) || outline.sampleAt(ray) < getExpansion())
			RenderUtil.drawEffect(this, VecF3D.UNIT_Z, line, sink, 0);
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// Forwards the refresh so the outline's vertex data is flagged for rebuild too.
		outline.markDirty();
	}

	private OutlineRect outline;
}
