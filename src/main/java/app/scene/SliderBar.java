package app.scene;

import ads.loader.UiScene;
import app.geom3d.BoundingBox;
import app.layout.FlingScroller;
import app.scene5.SceneNode;
import app.scene5.WrapperNode;
import com.nornetor.jmes.math.vec.VecF3D;

// A node to display a fraction of the content size based on the range of the parent.
public class SliderBar extends WrapperNode {
	// A model of the parent content
	private FlingScroller rangeModel;
	// Scroll span used to scale the handle
	private float span;
	// Extent captured on the last range update
	private float anchor;
	// Distance between the current offset and the scroll end
	private float length;
    // Axis selection
    private int index = 0;

	private static final VecF3D tmpVec = new VecF3D();
/** Create a new slider bar with the given scene. */
    public SliderBar(UiScene base) {
        super(base, 500, 0);
        setAt(2, 32);
		initCapacity( 2, true);

		setChildAt(1, (SceneNode) base.newObject( 501));
    }

	/**
	 * Span is the distance from the scroll end to the max offset, less the extent f; length is the
	 * distance from the current offset to the scroll end. With max offset 100, end 20 and f 30,
	 * span is 50; with offset 60, length is 40.
	 */
	private void captureRange(float f) {
		float start = rangeModel.getPosition();
		float end = rangeModel.getMinPosition();
		span = Math.abs( rangeModel.getMaxPosition() - end - f);
		anchor = f;
		length = Math.abs(start - end);
	}

	private void applyOffset(float offsetY) {
		SceneNode slider =  childAt(1);
		// Scales offsetY by length/span. With offsetY 30, length 40 and span 50, the handle moves
		// to 24. A zero span gives an infinite or NaN float rather than an exception.
		float interp = offsetY * length / span;
		slider.getTransformSynced().setComponent(index, interp);
	}

    @Override protected void onStateChanged(int deltaTime) {
        super.onStateChanged(deltaTime);
		rangeModel.advance(deltaTime);
		if (rangeModel.isActive()) {
			// Mode 2 is set only on entry, so the child is not told again on every frame.
			if (getMode() != 2) {
				setMode(2);
			}
			// Capture must come first, because applyOffset reads the length and span it sets.
			captureRange( getBoundsNode().getExtent(index));
			applyOffset( getBoundsNode().getExtent(index));
		} else if (getMode() == 2) {
			setMode(4);
		}
    }

	@Override protected int getExtraMode() {
		getMode();
		return 0;
	}
/** Answer the range model that drives this bar. */
	public final FlingScroller getRange() {
		return rangeModel;
	}

	final float getHandleSize() {
		return 5f;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public final void setRange(FlingScroller model) {
		this.rangeModel = model;
	}

	@Override protected void onBoundsChanged(BoundingBox bbox) {
		captureRange( bbox.getExtent( index));

		BoundingBox newBounds = BoundingBox.obtainPooled();
		newBounds.copyFrom(bbox);
		float max = bbox.getExtent(index);
		// The handle covers anchor/span of the extent. With anchor 30, span 50 and extent 100, it
		// spans 0 to 60.
		float interp = anchor * max / span;
		newBounds.setMin(index, 0f);
		newBounds.setMax(index, interp);

		// The child's bounds are set before the pool is recycled.
		childAt(1).setBoundsNode(newBounds);
		BoundingBox.recyclePool();
		applyOffset( max);
	}

	@Override protected void onModeChanged(int oldMode, int newMode) {
		super.onModeChanged(oldMode, newMode);
		// The handle always follows this bar's mode.
		childAt(1).setMode(newMode);
	}
}
