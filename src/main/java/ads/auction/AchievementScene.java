/*
 * Paged level grid that adds overlay items and, when it is prepared, attaches to each level cell
 * the local profiles that match that cell's level. The constructor passes fixed grid parameters to
 * PagedList and fills slot buffer 0 with a new set built from the shared flag pairs.
 * configureOverlay always adds the base overlay. It then adds a content item when one is created,
 * an extra button when layers exist, and a title overlay when showIcon is set. onPrepare walks
 * every page index, collects the matching profiles into one reused list, and hands non-empty
 * results to the grid child at that index.
 */
package ads.auction;

import app.account.AccountProfile;
import app.account.AccountSelector;
import app.layout.Graphics;
import app.scene.LevelResultScene;
import app.scene.MenuScreen;
import app.scene.PagedList;
import app.transform.Transform;
import ads.collections.IntPairSet;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.LevelGroup;
import ads.request.LevelSetManager;
import ads.request.ShapeId;
import ads.trajectory.GameScreenBase;
import ads.util.ObjectBlockList;

public class AchievementScene extends PagedList {
    /**
     * Flags are stored as (first, second) pairs; the constructor passes a new IntPairSet built
     * from this static rather than the static itself.
     */
    private static final IntPairSet FLAGS_ACHIEVEMENT = new IntPairSet(new int[] {508, 58,
            508, 65, 601, 1 });

    private int lastIndex = -1;
    /**
     * Read only in configureOverlay, so setShowIcon must run before the overlay is built to change
     * whether the title overlay appears.
     */
    private boolean showIcon = true;

    public AchievementScene(MenuScreen screen, int width, int height, ItemRef ref,
            int startIndex, int endIndex) {
        super(screen, width, height, ref, startIndex, endIndex, 8, 3, 2048, 1536);
        setSlotBuffer(0, new IntPairSet(FLAGS_ACHIEVEMENT));
    }

    @Override
    protected int getPresetIndex(int index, int kind) {
        // Kind 0 maps the index through SlotMath.oddSlot with false; every other kind yields -1.
        if (kind == 0) {
            index = SlotMath.oddSlot(index, false);
        } else {
            index = -1;
        }
        return index;
    }

    @Override
    protected void configureOverlay(SlotHolder holder) {
        super.configureOverlay(holder);
        UiScene uiScene = getSceneContext();
        ListItemWidget visibleItem = uiScene.createContentItem(58, uiScene.getEntry(8), this);
        // createContentItem may return null; then no item is added.
        if (visibleItem != null) {
            visibleItem.set(8388608);
            holder.addItem(visibleItem);
        }
        // The extra button is added only when getLayerCount is positive. Its frame element and
        // effect id are fixed.
        if (getLayerCount() > 0) {
            ListItemWidget extraButton = createEffectWithArgs(65, uiScene.createFrameElement(1936220530), null);
            extraButton.set(8388608);
            holder.addItem(extraButton);
        }
        if (showIcon) {
            // The title overlay shows the current level's title. setCulled(false) is applied to
            // its group before it is added.
            ItemData itemData = new ItemData(uiScene.createLiteral(getLevelInfo().getTitle()),
                    uiScene.getEntry(13));
            ListItemWidget overlay = createEffectInternal(1, itemData);
            overlay.getGroup().setCulled(false);
            holder.addItem(overlay);
        }
    }

    @Override
    protected void onStateChanged(int delta) {
        super.onStateChanged(delta);
    }

    @Override
    protected void rebuildGrid() {
        super.rebuildGrid();
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Override
    protected void registerScene() {
        super.registerScene();
    }

    @Override
    public void onBeforeOpen() {
        super.onBeforeOpen();
    }

    @Override
    public void render(Graphics graphics, Transform transform, int flags) {
        super.render(graphics, transform, flags);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // The level count bounds the loop below; each page index is also used as a grid child
        // index and a level index.
        int pageCount = getLevelCount();
        // The cast requires the scene settings to be a GameScreenBase. A null or empty result
        // skips all matching.
        ObjectBlockList localProfiles = ((GameScreenBase) getSceneSettings()).collectLocalItems(true);
        if (localProfiles != null && localProfiles.size() > 0) {
            int favoriteCount = localProfiles.size();
            int pageIndex = 0;
            // A single entry without a picture counts as no profile.
            if (favoriteCount == 1 && ((AccountProfile) localProfiles.firstElement()).getPicture() == null) {
                favoriteCount = 0;
            }
            if (favoriteCount > 0) {
                LevelSetManager registry = getLevelSet();
                // Levels are read from the current set, so that set is expected to hold at least
                // pageCount levels.
                LevelGroup levelSet = registry.getLevelSet(registry.getCurrentSetIndex());
                // One list, sized to the profile count, is reused for every level. It is cleared
                // after each pass so matches never leak into the next cell. Example: profiles A
                // and B, level 0 matches A, so child 0 receives [A]; the list is cleared; level 1
                // matches nothing, so child 1 is left untouched.
                ObjectBlockList matches = new ObjectBlockList(favoriteCount);
                for (; pageIndex < pageCount; pageIndex++) {
                    int levelId = levelSet.getLevel(pageIndex).getId();
                    // Fills matches with the profiles that selectMatching accepts for this level
                    // id, passing mode 2.
                    AccountSelector.selectMatching(localProfiles, new ShapeId(levelId), 2, matches);
                    if (matches.size() > 0) {
                        ((LevelResultScene) getGridChild(pageIndex)).setResultLevel(matches);
                    }
                    matches.clear();
                }
            }
        }
    }

    @Override
    protected void onDetach() {
        super.onDetach();
    }
}
