/*
 * Keeps one level layout in static fields shared by every instance, all filled through the
 * protected static setters. These hold the column and row counts, labels, weights, layer targets,
 * ad attempts, an optional set of position pairs and the x/y extents. The constructor hands the
 * current transforms and layers3 to the parent, so setTransforms and setLayers must run first or
 * the parent receives null. createSession and getSessionInfo treat the session as a TowerBase:
 * positions in the map whose tile is missing or unselectable become slot cells, and that slot grid
 * is later merged into the session info. markAvailable adds every row index and then applies keys
 * and score unlocks.
 */
package game.launcher;

import ads.collections.IntPairSet;
import ads.render.FlagUtils;
import ads.request.GameLevel;
import ads.request.GameManager;
import ads.request.GridIndexer;
import ads.request.LevelGroup;
import ads.request.LevelSetManager;
import ads.request.NamedTarget;
import ads.request.SlotArray;
import ads.request.AdAttempt;
import ads.util.IntBlockList;
import app.account.AccountGroup;
import app.property.PropertyBag;
import app.store.PurchaseManager;

public abstract class Level extends LevelSetManager {
    private static int columns;
    private static int rows;
    private static String[] labels;
    private static int[] indices;
    private static float[] weights;
    private static NamedTarget[] layers3;
    private static AdAttempt[] transforms;

    static final int[] defaultSteps = new int[]{1, 2, 3};

    private static IntPairSet map;  /** Nullable ref. */
    private static int xMin;
    private static int yMin;
    private static int xMax;
    private static int yMax;

    static {
        // Runs once when the class loads, before any Level exists, installing a GridIndexer as the
        // GameManager factory.
        GameManager.setFactory(new GridIndexer(1000, 1000, 100, 101));
    }

    
    /** Non-cloning construction.
     */
    public Level(final WorldScene func,
                  final PropertyBag properties,
                  final AccountGroup appIfc,
                  final PurchaseManager negativeScriptingAction,
                  final LevelGroup[] appUtil) {

        // The static transforms and layers3 are read at this moment, so their setters must have
        // run before.
        super(func, properties, appIfc, transforms, layers3, negativeScriptingAction, appUtil);
        set(512);
    }

    
    /** Secondary construction.
     */
    public Level(final Level other) {
        super(other);
    }

    
    protected static LevelGroup[] collectSprites(WorldScene func) {
        func.ensureLoaded();
        final LevelGroup[] groups = func.getTileRow(0);
        final int visible = getVisibleCount();
        // With 10 groups and 4 columns, setRange receives 4 and 6, covering the groups past the
        // visible ones; the score is then spread using the row count and weights.
        FlagUtils.setRange(groups, visible, groups.length-visible, 1);
        distributeScore(groups, getRows(), visible, weights);
        return groups;
    }

    
    protected static AdAttempt[] getTransforms() {
        return Level.transforms;
    }

    
    public static String currentLayerName() {
        final NamedTarget[] layers = Level.layers3;
        if (layers == null) {
            return null;
        }
        // The last layer counts as the current one; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return layers[layers.length-1].getName();
    }

    
    public static String layerNameAt(final int index) {
        final int visible = getVisibleCount();
        final NamedTarget[] layers = Level.layers3;
        // Returns null when no layers are set, when index is at or past the column count, or when
        // fewer layers exist than columns; a negative index is not checked and throws.
        if ((layers == null) || (index >= visible) || (layers.length < visible)) {
            return null;
        }
        return layers[index].getName();
    }

    
    public static String labelAt(int index) {
        // No bounds or null check is made.
        return labels[index];
    }

    
    public static IntPairSet getMap() {
        return Level.map;
    }

    
    public static int getBound(int index) {
        // Index 0 gives the maximum, and any other index gives the minimum.
        return ((index == 0) ? xMax : xMin);
    }

    
    /**
     * Selects y the same way getBound selects x.
     */
    public static int getOffset(int index1) {
        return ((index1 == 0) ? yMax : yMin);
    }

    
    public static int getColumns() {
        return columns;
    }

    
    public static int getVisibleCount() {
        // Returns the same value as getColumns.
        return columns;
    }

    
    public static int getRows() {
        return rows;
    }

    
    /** Sets the transforms.
     */
    protected static void setTransforms(AdAttempt[] specs) {
        transforms = specs;
    }

    
    /** Sets the layer names.
     */
    protected static void setLayers(NamedTarget[] targets) {
        layers3 = targets;
    }

    
    /** Sets the weights.
     */
    protected static void setWeights(float[] weights1) {
        weights = weights1;
    }

    
    /** Sets the columns, rows, labels and indices.
     *
     * @param x1            Number of columns.
     * @param y1            Number of rows.
     * @param labels1       Ref to labels.
     * @param indices1      Ref to indices.
     *
     */
    protected static void setDimensions(final int x1, final int y1, final String[] labels1,
                                        final int[] indices1) {

        Level.columns = x1;
        Level.rows = y1;
        Level.labels = labels1;
        Level.indices = indices1;
    }

    
    protected static void setDefaultExtents(int x, int y) {
        // Collapses the extents to a point: min and max are both x on one axis and both y on the
        // other.
        setExtents(x, y, x, y);
    }

    
    protected static void setExtents(final int min1, final int min2, final int max1, final int max2) {
        Level.xMin = min1;
        Level.yMin = min2;
        Level.xMax = max1;
        Level.yMax = max2;
    }

    
    public static void setMap(IntPairSet newMap) {
        Level.map = newMap;
    }

    
    public static void initDefaults() {
    }

    
    protected void removeBlockedTiles(final GameLevel state, final IntPairSet pairs) {
        // Restrict state to a set of positions
        final int size = pairs.getBlockCount();
        final PropertyBag properties = getSettings();
        // Throws ClassCastException unless state is a TowerBase.
        final TowerBase container = (TowerBase)state;
        for (int i = 0; i < size; i++) {
            final int x = pairs.firstAt(i);
            final int y = pairs.secondAt(i);
            final SlotArray spec = getGame().findTileAt(x, y);
            // A position becomes a slot cell when no tile exists there or the tile refuses
            // selection under the level settings.
            if ((spec == null) || (spec.canSelect(properties, 0) == false)) {
                container.setSlotCell(x, y);
            }
        }
    }

    
    @Override
    protected GameLevel createSession(final int depth) {
        final GameLevel state = super.createSession(depth);
        final IntPairSet map = getMap();
        if (map != null) {
            // Without a map the session comes back exactly as the parent built it.
            removeBlockedTiles(state, map);
        }
        return state;
    }

    
    protected void markHidden(IntBlockList list, int size) {
        // Add every index below size that is missing
        for (int i = 0; i < size; i++) {
            // Checking contains before addSorted keeps the list ordered and free of duplicates:
            // {1, 3} with size 4 ends as {0, 1, 2, 3}.
            final int value = i;
            if (list.contains(value) == false) {
                list.addSorted(value);
            }
        }
        // Keys and score unlocks apply only after every index is present.
        applyKeys(list);
        applyScoreUnlocks(list);
    }

    
    @Override
    protected void markAvailable(final IntBlockList list) {
        super.markAvailable(list);
        // size is the row count, so every row index below it ends up in the list.
        markHidden(list, getRows());
    }

    
    @Override
    public IntPairSet getSessionInfo() {
        final IntPairSet set0 = super.getSessionInfo();
        // A null parent result is returned as is, without touching the session.
        if (set0 != null) {
            final TowerBase container = (TowerBase)getSession();
            final IntPairSet slots = container.getSlotGrid();
            if (slots != null) {
                set0.addAllIfAbsent(slots);
            }
        }
        return set0;
    }

    
    @Override
    public int getExtraCount() {
        return countPlayable(9, 9, null);
    }

}
