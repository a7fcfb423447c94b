/*
 * Keeps a page position over a format adapter and a text layout host, and answers title, scale and
 * extent queries for any index by asking that adapter. Installing an adapter through setPart
 * resets the position to 0. Selecting by title, fraction or page number turns the input into an
 * index through the adapter and stores it through setValue. bindDelegate syncs adapter, host and
 * word wrap with a TextLabel, and release hands the adapter back to the host's glyph.
 */
package ads.loader;

import app.format.CrossProductPart;
import app.format.FormatPart;
import app.format.IntPart;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import ads.item.TextLabel;
import text.layout.GlyphTarget;
import text.layout.TextLayout;

public abstract class PagerBase extends SceneNode implements GlyphTarget {
	private FormatPart adapter;
	private TextLayout host;
	/**
	 * Stays -1 until an adapter is installed.
	 */
	private int position = -1;
	private boolean wordWrap = true;

	public PagerBase(SceneLayerBase layer, int left, int top) {
		super(layer, left, top);
	}

	public final TextLayout getHost() {
		return this.host;
	}

	public int getCount() {
		FormatPart adapter = this.adapter;
		// Without an adapter the pager counts as one page.
		return adapter == null ? 1 : adapter.size();
	}

	public TextLabel getDelegate() {
		return null;
	}

	@Override
	public void attach(TextLayout host) {
		this.host = host;
	}

	public final boolean isWordWrap() {
		return this.wordWrap;
	}

	// Maps an index onto 0..1 across all pages.
	protected final float getFraction(int index) {
		int count = this.getCount();
		// With 5 pages, index 2 gives 2/4 = 0.5; a single page gives 0 so the division never uses
		// a zero divisor.
		float fraction = count == 1 ? 0.0F : (float)index / (float)(count - 1);
		return fraction;
	}

	public final boolean hasSelection() {
		return this.position != 0;
	}

	public final String getCurrentTitle() {
		return this.getTitleAt(this.getPosition());
	}

	public final float getCurrentScale() {
		return this.getScaleAt(this.getPosition());
	}

	public final int getCurrentExtent() {
		return this.getExtentAt(this.getPosition());
	}

	public final String getTitleAt(int index) {
		// Needs the adapter to be a CrossProductPart and reads option column 0.
		return ((CrossProductPart)this.adapter).optionAt(0, index);
	}

	public final float getScaleAt(int index) {
		return this.adapter.floatAt(index);
	}

	public final int getExtentAt(int index) {
		return this.adapter.intValueAt(index);
	}

	public final int getPosition() {
		return this.position;
	}

	public boolean restoreState() {
		if (this.adapter instanceof IntPart) {
			// The IntPart's stored value is taken as a page number, not as an index.
			this.selectPage(((IntPart)this.adapter).getValue());
			return true;
		} else {
			return false;
		}
	}

	public final void setAdapterAndHost(FormatPart adapter, TextLayout host) {
		// setPart runs first because it resets the position to 0 before the host is attached.
		this.setPart(adapter);
		this.attach(host);
	}

	public void selectByTitle(String title) {
		int index = ((CrossProductPart)this.adapter).indexOfOption(0, title);
		// A title the adapter does not know (-1) selects index 0.
		this.setValue(index != -1 ? index : 0);
	}

	public void selectByOffset(float fraction) {
		this.setValue(this.adapter.indexOfFloat(fraction));
	}

	@Override
	public void release() {
		super.release();
		// After the node itself is released, its adapter goes back to the host layout; both must
		// still be set here.
		if (this.adapter != null && this.host != null) {
			this.host.getGlyph().accept(this.adapter);
		}
	}

	public void selectPage(int page) {
		this.setValue(this.adapter.indexOfInt(page));
	}

	// Shares adapter, host and animation state with the label, in whichever direction it is missing.
	protected void bindDelegate(TextLabel label) {
		if (label != null) {
			FormatPart adapter = label.getPart();
			if (adapter != null) {
				this.setAdapterAndHost(adapter, label.getRenderer());
				this.setWordWrap(label.isWordWrap());
			} else {
				TextLayout host = this.getHost();
				if (host == null) {
					host = label.getRenderer();
					if (host != null) {
						this.attach(host);
					}
				}

				// The label receives this pager's adapter and host, either of which may be null.
				label.attach(this.getPart(), host);
				label.setWordWrap(this.isWordWrap());
			}

		}
	}

	@Override
	public void setValue(int position) {
		this.position = position;
	}

	@Override
	public void setPart(FormatPart adapter) {
		this.adapter = adapter;
		this.setValue(0);
	}

	@Override
	public void setWordWrap(boolean value) {
		this.wordWrap = value;
		// getDelegate returns null here, so forwarding only happens in subclasses that override
		// it.
		TextLabel delegate = this.getDelegate();
		if (delegate != null) {
			delegate.setWordWrap(value);
		}

	}

	@Override
	public final FormatPart getPart() {
		return this.adapter;
	}
	
}
