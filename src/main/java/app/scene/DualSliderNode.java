/*
 * Builds a scrollable viewport from three children: a content holder at index 0 whose single slot
 * carries the attached content, and one SliderBar per axis at indexes 1 and 2, each driven by its
 * own FlingScroller part. When bounds change, onBoundsChanged compares the viewport with the
 * content bounds, reconfigures both scroll ranges, and sizes and places the bars along the bottom
 * and right edges. layoutParts then shifts the content by the scroll offsets. canAttach places new
 * content, either when called directly or from acceptsAny.
 */
package app.scene;

import ads.loader.Filterable;
import ads.loader.ListItemWidget;
import ads.loader.MovableActor;
import ads.loader.UiScene;
import app.geom3d.BoundingBox;
import app.layout.FlingScroller;
import game.render.RenderUtil;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import ui.layout.LayoutUtils;

/** Scrollable area: a content node with a horizontal and a vertical slider bar. */
public class DualSliderNode extends MovableActor implements Filterable {
/** Create a new node with the given scene. */
    public DualSliderNode( UiScene base, int id) {
        super( base, 502, id);
        setAt( 2, 276);
		initCapacity( 3, true);
		// Content holder.
		SceneNode fold = (SceneNode) base.newObject( 23);
		fold.setAt( 2, 32);
		fold.initCapacity(1, false);
		addChild2(fold);
		// Bar index 0 gets part 0 and works on the x axis, and index 1 works on y; onBoundsChanged
		// depends on this order, reading childAt(1) as the horizontal bar and childAt(2) as the
		// vertical one.
		for (int index = 0; index<2; index++) {
			// One slider bar per axis.
			FlingScroller range = createPart();
			setPart( index, range);
			SliderBar child = (SliderBar) base.newObject( 500);
			child.setRange( range);
			child.setAt( 2, 32);
			child.setIndex(index);
			addChild2(child);
		}
    }

	private void updateLayout() {
		ChildContainer area = getListener();
		if (area != null) {
			LayoutUtils.fadeChildren( area, this);
		}
	}

	@Override public boolean acceptsAll( int rowCount) {
		return true;
	}

	@Override public int acceptsAny(SceneNode dragged, int techId) {
		if (techId == 1) {
			// Only tech id 1 attaches the dragged node; the answer is 1 whatever the id.
			canAttach(dragged);
		}
		return 1;
	}

	@Override protected BoundingBox combineBounds(BoundingBox sum, BoundingBox fixed) {
		SceneNode area = childAt( 0);
		area.setBoundsNode( sum);
		// An unbounded box (outcode bit 2) answers the content's own bounds instead.
		if ( (sum.outcode() & 2) != 0) {
			sum = area.getBoundsNode();
		}
		return sum;
	}

	@Override public final SceneNode getTargetActor() {
		return childAt(0).childAt(0);
	}

/** Move the content node so that it follows the parent box by the given offsets. */
	@Override protected void layoutParts( BoundingBox parentBox, float idealX, float idealY) {
		SceneNode child = childAt(0);
		BoundingBox box = child.getBoundsNode();
		// Without content bounds the offsets are dropped; otherwise the content's min corner is
		// aligned to the parent's and then shifted, e.g. parent minX 10, content minX 4 and idealX
		// -20 give a translation of -14.
		if (box == null) {
			idealX = 0; idealY = 0;
		} else {
			idealX += parentBox.minX - box.minX;
			idealY += parentBox.minY - box.minY;
		}
		child.getTransformSynced().setTranslation( idealX, idealY, 0);
		updateLayout();
	}
/** Clear the long click flag of each list item. */
	@Override public void setListener( ChildContainer source) {
		super.setListener(source);
		if (source != null) {
			int i = 0, count = source.childCount();
			for ( i=0; i<count; i++)
			{
				SceneNode child = source.getChild(i);
				if (child instanceof ListItemWidget) {
					app.gesture.SceneNode source_g = child.getGroup();
					if (source_g != null) {
						source_g.setEventType( source_g.getPriority() & ~0x80);
					}
				}
			}
		}
	}


    @Override public boolean canAttach( SceneNode host) {
		// Replaces whatever sat in the holder's slot, then registers this node as a behavior of
		// its group.
		childAt(0).setChildAt( 0, host);
		markNeedsUpdate();
		getGroup().addBehavior( this);
		return true;
    }

    @Override protected void onBoundsChanged(BoundingBox bbox) {
		float width = bbox.maxX-bbox.minX;
		float height = bbox.maxY-bbox.minY;
		boolean maxXNode = false;
		boolean maxYNode = false;
		SceneNode tracker = childAt(0);
		SliderBar sizer_x = (SliderBar) childAt(1);
		SliderBar sizer_y = (SliderBar) childAt(2);
		float span = sizer_x.getHandleSize();
		if (width > 0 && height > 0) {
			BoundingBox node = tracker.getBoundsNode();
			float minWidth;
			float minHeight;
			if (node == null) {
				minWidth = 0;
				minHeight = 0;
			} else {
				minWidth = node.maxX-node.minX;
				minHeight = node.maxY-node.minY;
			}
			maxXNode = minWidth > width;
			maxYNode = minHeight > height;
			// A visible bar takes span off the other axis, so content that fitted may no longer
			// fit: view 100x80, span 5 and content 98x120 turn on the vertical bar first, then 98
			// > 95 turns on the horizontal one too.
			if (!maxXNode && maxYNode && minWidth > width - span) {
				maxXNode = true;
			}
			if (!maxYNode && maxXNode && minHeight > height - span) {
				maxYNode = true;
			}
			FlingScroller sizeX = sizer_x.getRange();
			FlingScroller sizeY = sizer_y.getRange();
			// Ranges are reconfigured only when the view or content length differs from what they
			// hold; the offset configureRange answers becomes the new scroll offset.
			if ( sizeX.getViewLength() != width || sizeX.getContentLength() != minWidth) {
				setOffsetX( sizeX.configureRange( width, minWidth, getDuration()));
			}
			if ( sizeY.getViewLength() != height || sizeY.getContentLength() != minHeight) {
				setOffsetY( sizeY.configureRange( height, minHeight, getDuration()));
			}
			updateParts( bbox, true);
		}
		// Height of the horizontal bar and width of the vertical bar.
		float span_x = maxXNode ? span : 0;
		float span_y = maxYNode ? span : 0;
		RenderUtil.setRect( sizer_x, 0, 0, width-span_y, span_x);
		sizer_x.getTransformSynced().setTranslation( bbox.minX, bbox.minY + height - span_x, 0);
		RenderUtil.setRect( sizer_y, 0, 0, span_y, height-span_x);
		sizer_y.getTransformSynced().setTranslation( bbox.minX + width - span_y, bbox.minY, 0);
		updateLayout();
    }
}
