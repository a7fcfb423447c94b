/*
 * Main-menu panel that puts a title header above a group of two button lists, a primary one and a
 * secondary one, with footer buttons added to the holder. The cell size, 53.76 by 53.76 unless
 * changed, sets the header margins and is read only when the header is built. The stacked flag is
 * read on every bounds change and chooses how the two lists are spaced vertically.
 */
package app.scene2;

import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.format.PartSource;
import app.geom3d.BoundingBox;
import app.scene.MainMenuScene;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import text.layout.TextLayout;
import ui.layout.MarginLayout;

public class ScrollListPanel extends MainMenuScene {
    /**
     * Multiplied by getScale(1) for two of the header's four margins; the other two are 0.
     */
    private float cellWidth,
    /**
     * The cell height
     */
    cellHeight;
    private boolean stacked;

    public ScrollListPanel(MenuScreen _m, int _w, int _h, ItemRef ref) {
        super(_m, _w, _h, ref, true);
        setOverlayVisible(true);
        setCellSize(53.760002f,53.760002f);
    }

    protected void addHeaderLabel(SlotHolder _cnt, String sh) {
        UiScene sm = getSceneContext();
        SceneNode label = (SceneNode) sm.newObjectOfSubtype(510, 2);
        // A text label shows the title sh; a header image shows none.
        if (label instanceof PartSource)
            ((PartSource) label).setPart(sm.createLiteral(sh));
        MarginLayout ml = (MarginLayout) sm.newObjectOfSubtype(26, 1);
        final float z = sm.getScale(1);
        ml.setMargin4(0,
            cellWidth * z, 0, cellHeight * z);
        ml.assign(1, false);
        ml.initCapacity(1, false);
        ml.addChild(label);
        _cnt.setTitleNode(ml);
    }

    public void setStacked(boolean arg) {
        this.stacked = arg;
    }

    public void setCellSize(float _x, float _y) {
        cellWidth = _x;
        cellHeight = _y;
    }

    @Override
    protected ListItemWidget createSpriteLayer(int styleRef, FormatPart _f) {
        ListItemWidget _n = super.createSpriteLayer(styleRef, _f);
        // Every sprite layer from the base class is flagged for update before it is returned.
        _n.markNeedsUpdate();

        return _n;
    }


    @Override
    protected SceneNode createExtraNode() {
        UiScene sc = getSceneContext();
        SlotHolder cnt = getPrimaryLayer();
        SceneNode primary = sc.createGroup(2);
        cnt.setAltItem(primary);
        // Both lists use three times the scaled ideal gap, for example 24 for a gap of 8.
        float _dist = sc.getScaledGap("listElementGapIdeal", 0);
        SceneNode _p = sc.createListElementWithGap(0, 0, 0, _dist * 3f);
        ListContainer  _s = sc.createListElementWithGap(0, 0, 0, _dist  * 3f);
        TextLayout tx = sc.getEntry(9);
        /**
         * add the title row
         */
        addHeaderLabel(cnt, sc.getStringTable().getString(1634759785));
        addPrimaryButton(_p, tx);
        addSecondaryButtons(_s, tx);
        _p.reset();
        // Order matters: onBoundsChanged takes child 0 as the primary list and child 1 as the
        // secondary one.
        primary.addChild(_p);
        primary.addChild(_s);
        addFooterButtons(cnt);
        return cnt;
    }

    @Override
    protected void onBoundsChanged(BoundingBox _box) {
        SceneNode n = getPrimaryLayerSet().getAltItem();
        SceneNode n1 = n.childAt(0), n2 = n.childAt(1);
        BoundingBox bb = n.getBoundsNode(),
                b2 = n1.getBoundsNode(), b3 = n2.getBoundsNode();
        // The secondary list starts top-aligned, with its max Y on the group's max Y, and is
        // centred horizontally around px.
        float px = bb.getCenterX(), py = bb.maxY - b3.maxY;
        if (stacked) {
            /**
             * put row 0 below row 1 with regulated gap between
             */
            py -= getSceneContext().getScaledGap("buttonGroupEdgeGapIdeal",1);
        }else {
            // When not stacked, a third of the free height goes above it. A group height of 300
            // with lists of 100 and 80 leaves 120, which lowers it by 40.
            float _y = bb.getSizeY();
            _y -= b2.getSizeY() + b3.getSizeY();
            py -= _y/3;
        }
        n2.getTransformSynced().setTranslation(px - b3.getSizeX() / 2f, py, 0f);
        // The primary list's y is half the distance from the group's bottom to the secondary
        // list's bottom, for example 70 when that bottom sits 140 above it.
        py = py + b3.minY - bb.minY;
        py = py / 2;
        n1.getTransformSynced().setTranslation(px - b2.getSizeX()/2f, py, 0);
    }
}
