/*
 * Item set that also stores fixed labels, a title, an icon name and a hint, all given at
 * construction and exposed only through getters.
 */
package game.launcher;

import app.effects.ItemDef;
import app.effects.ItemSet;

public class LevelInfo extends ItemSet {
	private final String[] labels;
	private final String title;
	private final String iconName;
	private final String hint;
	
	public LevelInfo(ItemDef[] defs, String[] labels0, String title0, String iconName0, String hint0) {
		super(defs);
		this.labels = labels0;
		this.title = title0;
		this.iconName = iconName0;
		this.hint = hint0;
	}

	protected static String mgName(int suffix) {
		return "MG"+suffix;
	}
	/**
	 * Numbers the names from 1: mgNames(3) gives {"MG1","MG2","MG3"} and 0 gives an empty array.
	 */
	protected static String[] mgNames(int num) {
		String[] result = new String[num];
		for(int i = 1; i <= result.length; i++) {
			result[i-1] = mgName(i);
		}
		return result;
	}
	
	public final String getIconName() {
		return iconName;
	}
	public final String getHint() {
		return hint;
	}
	/**
	 * Returns the stored array itself, so changes made through it show in this object.
	 */
	public final String[] getLabels2() {
		return labels;
	}
	public final String getTitle() {
		return title;
	}

}
