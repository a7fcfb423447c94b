package ads.loader;

import ads.sort.ValueHolder;
import app.format.FormatPart;
import text.layout.TextLayout;

/**
 * Data of a list item: an anchor part, a text style, a text and an enabled flag.
 */
public class ItemData extends ValueHolder {
	public boolean enabled = true;
	/** Part set on the list item widget when it is created; may be null. */
	public FormatPart anchor;
	/** Style for the text item. */
	public TextLayout textStyle;
	public String text;
	/** Whether the button made from this item also gets the layout widget of its sub-type. */
	public boolean customLayout;
	
	public ItemData() {
		
	}
	
	public ItemData(FormatPart anchorPart) {
		this(anchorPart, null);
	}
	
	public ItemData(FormatPart anchorPart, TextLayout style) {
		setAnchorAndStyle(anchorPart, style);
	}
	
	/**
	 * Shallow copy: the anchor, the style and the value are shared with the source.
	 */
	public ItemData(ItemData another) {
		super(another);
		this.anchor = another.anchor;
		this.textStyle = another.textStyle;
		this.text = another.text;
		this.enabled = another.enabled;
		this.customLayout = another.customLayout;
	}
	
	/**
	 * @return A new instance created with the no-arg constructor, with field {@code value} set to
	 * the provided value.
	 */
	public static ItemData fromValue(Object value) {
		ItemData item = new ItemData();
		item.value = value;
		return item;
	}
	
	/** Set anchor part and style for this data item. */
	public void setAnchorAndStyle(FormatPart anchorPart, TextLayout style) {
		this.anchor = anchorPart;
		this.textStyle = style;
	}
	
	@Override
	public Object copy() {
		return new ItemData(this);
	}
	
}
