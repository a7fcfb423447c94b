package app.editor;

import ads.collections.IntPairSet;
import ads.request.GameLevel2;
import app.scene.MenuScreen;
import app.ui.ListPanel;
import app.ui.ViewContext;
import tile.Tile;
import tile.TileRegistry;

/**
 * Editor panel of replacement shapes for the objects its filter names (pairs of object type and
 * subtype). When it carries a level property key, picking a shape that the level's shape source
 * knows stores the shape's name under that key, e.g. "hillShapeQualifier".
 */
public class ReplacementPanel extends ListPanel {
    private final TileRegistry shapes;
    private IntPairSet colorFilter;
    private String configKey;

    public ReplacementPanel(MenuScreen screen, int type, int subType, ViewContext context, TileRegistry shapes) {
        super(screen, type, subType, context);
        this.shapes = shapes;
    }

    public final IntPairSet getColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(IntPairSet filter) {
        colorFilter = filter;
    }

    public void setConfigKey(String key) {
        configKey = key;
    }

    @Override
    protected void fireItemEvent(int id, int index, Object payload) {
        if (configKey != null && payload instanceof Tile && getState() instanceof BlockPanel) {
            String name = ((Tile) payload).getName3();
            GameLevel2 level = ((BlockPanel) getState()).getModelSettings();
            if (name != null && level != null && shapes != null && shapes.getTile(name) != null) {
                level.getProperties().setString(configKey, name);
            }
        }
        super.fireItemEvent(id, index, payload);
    }
}
