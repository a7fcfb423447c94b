/*
 * Turns a grid index into a one-based "row.column" label using the GridIndexer returned by
 * LevelSetManager.getLevelSetFactory.
 */
package ads.request;

import app.format.FormatPart;
import app.format.LiteralPart;

public abstract class IndexLabels {

	static final String[] markers = {  
		null, null, null, null, null, // 0..4
		"FOCUS_MARKER", "NULL", "PATH",
	};

	public static FormatPart labelFor(int idx) {
		int y, x;
		GridIndexer lst = LevelSetManager.getLevelSetFactory();
		
		y = lst.getY(idx);
		x = lst.getX(idx);

		// Both coordinates are shifted to one-based, so y = 0, x = 2 gives "1.3".
		return new LiteralPart((y + 1) + "." + (x + 1));
	}


	private static final float[] scratch = new float[3];
}
