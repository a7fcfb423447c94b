/*
 * Holds list item widgets as children of a layout and stores settings for them: axis, bounds,
 * spacing, offset and anchor mode. Adding and removing check membership first, so a widget already
 * present is not added twice and an absent one is not removed. The bulk variants apply this check
 * to each element of an ObjectBlockList. The axis and offset vectors are created once in the
 * constructor and later changed in place through set rather than replaced.
 */
package ads.loader;

import ads.util.ObjectBlockList;
import com.nornetor.jmes.math.vec.VecF3D;
import ui.layout.AbstractLayout;

/**
 * A layout holding list item widgets, with an axis, bounds, spacing,
 * an offset and an anchor mode.
 */
public class WidgetGroup extends AbstractLayout {
	/**
	 * Axis of the group; (0, 1, 0) by default.
	 */
	private VecF3D axis;
	
	protected float left;
	protected float top;
	protected float right;
	protected float bottom;
	
	/** Spacing between elements. */
	private float spacing;
	/** Offset; (0, 0.5, 0) by default. */
	private VecF3D offset;
	private int anchorMode;
	
	public WidgetGroup(UiScene engine, int type, int direction) {
		super(engine, type, direction);
		offset = new VecF3D(0, .5f, 0);
		axis = new VecF3D(0, 1, 0);
		anchorMode = 0;
		initChildren(2, 2, 2);
		set(16);
	}
	
	/** @return true if the element was added. */
	public boolean addIfAbsent(ListItemWidget element) {
		if (indexOfChild(element) == -1) {
			addChild2(element);
			return true;
		}
		return false;		
	}
	
	public final void addAll(ObjectBlockList elements) {
		// The size is read once, so the loop covers the elements present when it starts.
		for (int i = 0, n = elements.size(); i < n; i++) {
			final ListItemWidget child = (ListItemWidget)elements.get(i); 
			addIfAbsent(child);
		}
	}
	
	public void removeIfPresent(ListItemWidget element) {
		if (indexOfChild(element) != -1) {
			removeChild2(element);
		}
	}
	
	public final void removeAll(ObjectBlockList elements) {
		for (int i = 0, n = elements.size(); i < n; i++) {
			final ListItemWidget child = (ListItemWidget)elements.get(i); 
			removeIfPresent(child);
		}
	}
	
	public final int getChildCount3() {
		return getChildrenCount();
	}
	
	public final int indexOfChild2(ListItemWidget element) {
		return indexOfChild(element);
	}
	
	public final void copyAxisTo(final VecF3D dst) {
		dst.set(axis);
	}
	
	public final float getSpacing() {
		return spacing;
	}
	
	/**
	 * Returns the group's own vector, so a subclass that changes it alters the stored offset
	 * directly.
	 */
	protected final VecF3D getOffset() {
		return offset;
	}
	
	protected final int getAnchorMode() {
		return anchorMode;
	}
	
	public void setAxis(VecF3D axisValue) {
		this.axis.set(axisValue);
	}
	
	public void setBounds(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	public void setSpacing(float spacing1) {
		this.spacing = spacing1;
	}
	
	/**
	 * The offset and the anchor mode are always set together. The offset vector is updated in
	 * place rather than swapped for offset1.
	 */
	public void setOffsetAndAnchor(VecF3D offset1, int anchorMode1) {
		this.offset.set(offset1);
		this.anchorMode = anchorMode1;
	}
}
