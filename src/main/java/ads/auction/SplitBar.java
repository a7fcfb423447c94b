/*
 * Bar drawn from an image fragment in child slot 1, with optional end caps in slots 2 and 3 built
 * by createPart. When its bounds change, onBoundsChanged lays out the main sprite from the
 * fractional box and mode3. It narrows the sprite by an offset for each cap present and places
 * each cap, offset wide, just outside the matching horizontal edge. The offset is the last cap
 * fragment's width times the scene's average scale. combineBounds keeps children out of the node's
 * bounds.
 */
package ads.auction;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.SceneNode;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.loader.UiScene;

public class SplitBar extends SceneNode
{
	/**
	 * Fractions of the field box passed to lerpX and lerpY, set by setBounds.
	 */
	private BoundingBox2 box = new BoundingBox2();
	/**
	 * Width of the last cap fragment created. If both caps exist, the second one's width sets both
	 * insets.
	 */
	private float ratio;
	/**
	 * Any value other than 0 or 1, including the default -1, stretches the bar to the box.
	 */
	private int mode3 = -1;																			//0 = width from height, 1 = height from width

	private final ImageFragment source;

	//-------------------------------------------------------------------------
	public SplitBar(AbstractLevelScene context, int nodeId, int defaultFlags, RasterImage se,
		ImageFragment channelProps, ImageFragment colorChannel1, ImageFragment colorChannel2)
	{
		super(context, nodeId, defaultFlags);

		super.setAt(2, 4);
		super.initCapacity(5, false);

		final QuadSprite sprite = context.newLayerBuffer();
		sprite.setAt(2, 4);
		sprite.drawFragment(se, channelProps, 1);
		super.setChildAt(1, sprite);
		source = channelProps;

		if (colorChannel1 != null)
		{
			super.setChildAt(2, createPart(se, colorChannel1));
		}
		if (colorChannel2 != null)
		{
			super.setChildAt(3, createPart(se, colorChannel2));
		}
	}
	//-------------------------------------------------------------------------
	private BoundingBox layoutPart(BoundingBox fieldBox, BoundingBox outBox, float leftInset, float rightInset)
	{
		if (mode3 == 0)
		{
			// Mode 0: height comes from the box's Y fractions, and width is that height times the
			// source's inverse aspect ratio. For example, 20 high at 0.5 gives 10 wide.
			final float y0 = fieldBox.lerpY(box.minY);
			final float y1 = fieldBox.lerpY(box.maxY);
			final float cx = fieldBox.getCenterX();

			final float w = (y1 - y0)*source.getInverseAspectRatio();
			// A box starting at X fraction 0 ends at its maxX edge. Otherwise the bar is centred
			// on the field and the box's X fractions are not used.
			if (box.minX == 0)
			{
				final float x1 = fieldBox.lerpX(box.maxX);
				final float x0 = x1 - w;
				outBox.setFromRect2D(x0, y0, x1, y1);
			}
			else
			{
				final float hw = w/2;
				final float x0 = cx - hw;
				final float x1 = cx + hw;
				outBox.setFromRect2D(x0, y0, x1, y1);
			}
		}
		else if (mode3 == 1)
		{
			final float x0 = fieldBox.lerpX(box.minX);
			final float x1 = fieldBox.lerpX(box.maxX);
			final float cy = fieldBox.getCenterY();

			// Mode 1 mirrors mode 0. Width comes from the X fractions, height is width times the
			// aspect ratio, and the bar ends at maxY or is centred vertically.
			final float h = (x1 - x0)*source.getAspectRatio();
			if (box.minY == 0)
			{
				final float y1 = fieldBox.lerpY(box.maxY);
				final float y0 = y1 - h;
				outBox.setFromRect2D(x0, y0, x1, y1);
			}
			else
			{
				final float hh = h/2;
				final float y0 = cy - hh;
				final float y1 = cy + hh;
				outBox.setFromRect2D(x0, y0, x1, y1);
			}
		}
		else
		{
			final float x0 = fieldBox.lerpX(box.minX);
			final float y0 = fieldBox.lerpY(box.minY);
			final float x1 = fieldBox.lerpX(box.maxX);
			final float y1 = fieldBox.lerpY(box.maxY);
			outBox.setFromRect2D(x0, y0, x1, y1);
		}

		// Insets narrow the bar so that the caps fit inside the laid-out width.
		outBox.minX += leftInset;
		outBox.maxX -= rightInset;

		return outBox;
	}
	//-------------------------------------------------------------------------
	private QuadSprite createPart(RasterImage se, ImageFragment colorChannel)
	{
		final UiScene scene = (UiScene) this.getOwner();
		final QuadSprite sprite = scene.newLayerBuffer();
		sprite.setAt(2, 4);
		sprite.drawFragment(se, colorChannel, 1);

		// Overwritten by each cap, so the caps share one inset width.
		ratio = colorChannel.getWidth();

		return sprite;
	}
	//-------------------------------------------------------------------------
	@Override
	protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox childBounds)
	{
		// Children's bounds are not added.
		return bounds;		//we don't contribute bounds
	}
	//-------------------------------------------------------------------------
	public void setMode2(int value)
	{
		// Takes 0 or 1 for the aspect-locked modes. Any other value stretches.
		mode3 = value;
	}
	//-------------------------------------------------------------------------
	public void setBounds(float x1, float y1, float x2, float y2)
	{
		box.setBounds(x1, y1, x2, y2);
	}
	//-------------------------------------------------------------------------
	@Override
	protected void onBoundsChanged(BoundingBox bounds)
	{
		final BoundingBox bb1 = BoundingBox.obtainPooled();
		final UiScene context = (UiScene) this.getOwner();
		final float offset = ratio*context.getAverageScale();

		final int channelIndex = 2;
		final SceneNode child1 = this.childAt(channelIndex);
		final SceneNode child2 = this.childAt(channelIndex + 1);
		// Example: a cap fragment 8 wide at average scale 2 gives offset 16. The bar loses 16 on
		// each side that has a cap, and the left cap then spans minX - 16 to minX.
		final float inset1 = (child1 == null) ? 0 : offset;
		final float inset2 = (child2 == null) ? 0 : offset;

		this.layoutPart(bounds, bb1, inset1, inset2);
		this.childAt(1).setBoundsNode(bb1);

		final BoundingBox bb2 = BoundingBox.obtainPooled();

		if (child1 != null)
		{
			// bb2 is reset from the bar's box for each cap, so the caps share the bar's vertical
			// extent.
			bb2.copyFrom(bb1);
			bb2.maxX = bb2.minX;
			bb2.minX -= offset;
			child1.setBoundsNode(bb2);
		}
		if (child2 != null)
		{
			bb2.copyFrom(bb1);
			bb2.minX = bb2.maxX;
			bb2.maxX += offset;
			child2.setBoundsNode(bb2);
		}

		BoundingBox.resizePool(2);
	}
}
