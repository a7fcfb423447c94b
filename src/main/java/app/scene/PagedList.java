/*
 * A level grid scene that lays cells out in pages of columns × rows, with a page indicator taken
 * from the primary layer set's default skill. createGrid stores the page count. onPrepare hands
 * that count to the indicator, and onBeforeOpen jumps to the page holding the current level. Cells
 * are labelled with their 1-based index.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.GameLevel2;
import ads.request.LevelGroup;
import app.format.LiteralPart;
import app.layout.PagedScroller;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import ui.layout.GridLayout;

public class PagedList extends LevelGridScene {
    private static final IntPairSet LAYOUT_FLAGS;
    private int pageCount;
    private final int columns;
    private final int rows;
    private final float maxWidth;
    private final float maxHeight;
    private final float scaleX;
    private final float scaleY;
    private final float padding;

    static {
        // The static flag pairs are copied per instance in the constructor.
        LAYOUT_FLAGS = new IntPairSet(new int[] { 508, 16 | 2 });
    }

    public PagedList(MenuScreen context, int x, int y, ItemRef ref, int columns, int rows, float maxWidth, float maxHeight, float scaleX, float scaleY, float padding) {
        super(context, x, y, ref);
        this.columns = columns;
        this.rows = rows;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.padding = padding;
        setSlotBuffer(0, new IntPairSet(LAYOUT_FLAGS));
    }

    public PagedList(MenuScreen context, int x, int y, ItemRef ref, int columns, int rows, int minColumns, int altRows, int gapUnit, int heightUnit) {
        // This constructor derives the float parameters. Width is unbounded. Height is 0.04 ×
        // heightUnit, doubled when rows differ from altRows. The x gap is 0.01 × gapUnit plus
        // 0.015 × gapUnit for each column below minColumns; y is 0. For example, columns 3,
        // minColumns 5 and gapUnit 10 give 0.1 + 0.3 = 0.4.
        this(context, x, y, ref, columns, rows, Float.MAX_VALUE, 0.0400f * ((float) heightUnit) * ((float) (rows == altRows ? 1 : 2)), gapUnit * 0.0100f + (columns < minColumns ? (minColumns - columns) * gapUnit * 0.0150f : 0f), 0f * ((float) heightUnit), context.getAverageScale());
    }

    @Override
    protected SceneNode createGrid(ChildContainer[] outContainers, int itemCount) {
        UiScene sceneCtx = this.getSceneContext();
        GridLayout grid = (GridLayout) sceneCtx.newObject(25);
        float xScale = sceneCtx.getScale(0);
        float yScale = sceneCtx.getScale(1);

        grid.initCapacity(itemCount, false);

        // Float.MAX_VALUE means unbounded and is passed through unscaled, because multiplying it
        // by a scale above 1 would overflow to infinity.
        float maxW = this.maxWidth != Float.MAX_VALUE ? this.maxWidth * xScale : this.maxWidth;
        float maxH = this.maxHeight != Float.MAX_VALUE ? this.maxHeight * yScale : this.maxHeight;

        // Each edge gap is the scene's ideal min or max gap for that axis plus this list's extra
        // gap times the axis scale.
        grid.setGridParams(this.columns, this.rows, maxW, maxH,
            sceneCtx.getScaledGap("listEdgeGapIdealMin", 0) + this.scaleX * xScale,
            sceneCtx.getScaledGap("listEdgeGapIdealMin", 1) + this.scaleY * yScale,
            sceneCtx.getScaledGap("listEdgeGapIdealMax", 0) + this.scaleX * xScale,
            sceneCtx.getScaledGap("listEdgeGapIdealMax", 1) + this.scaleY * yScale);
        // This rounds the page count up; for example, 10 items in 3 × 2 pages give 9/6 + 1 = 2.
        // Zero items still give 1, because Java division truncates -1/6 to 0.
        this.pageCount = ((itemCount - 1) / (this.columns * this.rows)) + 1;
        outContainers[0] = grid;
        return grid;
    }

    @Override
    protected SlotHolder getGridContainer(UiScene sceneCtx) {
        SlotHolder layer = super.getGridContainer(sceneCtx);
        layer.setRange(502, 1);
        return layer;
    }

    @Override
    protected SceneNode createCell(int index, GameLevel2 level, SceneNode parent) {
        // Labels are 1-based, and the level travels in the item's value field.
        String label = Integer.toString(index + 1);
        ItemData itemData = new ItemData(new LiteralPart(label));
        itemData.value = level;
        return this.createEffectInternal(18, itemData);
    }

    @Override
    protected String getLevelTitle(LevelGroup group) {
        return null;
    }

    protected final int pageOf(int index) {
        // For example, index 7 in a 3 × 2 grid is on page 1.
        return index / (this.columns * this.rows);
    }

    protected PagedScroller getPageIndicator() {
        return (PagedScroller) this.getPrimaryLayerSet().getDefaultSkill().getPart(0);
    }

    @Override
    public void onBeforeOpen() {
        super.onBeforeOpen();
        this.getPageIndicator().jumpToPage(this.pageOf(this.getLevelSet().getCurrentLevelIndex()));
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // The grid root listens to the skill. The page count is whatever createGrid last stored,
        // or 0 if it has not run.
        this.getPrimaryLayerSet().getDefaultSkill().setListener(this.getGridRoot());
        this.getPageIndicator().setPageCount(this.pageCount);
    }
}
