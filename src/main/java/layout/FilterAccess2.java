package layout;

import text.layout.TextLayout;

/**
 * Fills the colour channels of a text layout.
 */
public final class FilterAccess2 {

	private FilterAccess2() {
	}

	/**
	 * Sets channel i of the layout to colors[i]. setTabCount must already have created at least
	 * colors.length channels.
	 */
	public static void fillChannels(TextLayout layout, int[] colors) {
		for (int i = 0; i < colors.length; i++)
			layout.setChannel(i, colors[i]);
	}
}
