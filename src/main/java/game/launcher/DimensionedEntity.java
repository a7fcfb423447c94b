package game.launcher;

import ads.request.GameLevel2;
import ads.request.LevelGroup;
import app.format.FormatPart;

/**
 * A level set of the launcher worlds with the size of its level grid: columns and rows of the
 * grid pages the level choice shows (WorldScene.createTileForLevel sets them from Level's bounds
 * and offsets).
 */
public class DimensionedEntity extends LevelGroup {
    private int columns;
    private int rows;

    public DimensionedEntity(int code, int index, String title, FormatPart strings, GameLevel2[] levels) {
        super(code, index, title, strings, levels);
    }

    public DimensionedEntity(DimensionedEntity other) {
        super(other);
        columns = other.columns;
        rows = other.rows;
    }

    public void setSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * Columns of the level grid.
     */
    public final int getWidth2() {
        return columns;
    }

    /**
     * Rows of the level grid.
     */
    public final int getHeight() {
        return rows;
    }

    @Override
    public Object copy() {
        return new DimensionedEntity(this);
    }
}
