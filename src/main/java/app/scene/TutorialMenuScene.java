/*
 * A menu scene listing tutorials as Choice objects, taken either from a supplied list or from one
 * built out of the loader's tutorials and filtered against saved progress. Each item's name hash
 * is its index in that list. Selecting a valid index passes the Choice and startIndex to the
 * current level set manager and replaces the root scene with 556. An id of -1 instead passes null
 * and leaves the selection unhandled.
 */
package app.scene;

import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.MapLoaderBase;
import ads.request.Choice;
import ads.trajectory.GameState;
import ads.request.LevelSetManager;
import app.property.PropertyBag;
import app.format.FormatPart;
import app.scene5.SceneNode;
import text.layout.TextLayout;
import ads.util.ObjectBlockList;
import ads.trajectory.GameScreenBase;

public class TutorialMenuScene
        extends MenuScene {
    public TutorialMenuScene(MenuScreen context, int subType, int id,
                             ItemRef ref) {
        // No list is supplied, so one is built from the loader, and the start index is 0.
        this(context, subType, id, ref, null, 0);
    }

    public TutorialMenuScene(MenuScreen context, int subType, int id,
                             ItemRef ref, ObjectBlockList list,
                             int index) {
        super(context, subType, id, ref);
        setName("SceneGameTutorialMenu");
        if (list == null) {
            list = buildTutorialList();
        }
        tutorials = list;
        startIndex = index;
        UiScene ui = getSceneContext();
        applyTitlePaint(ui.createFrameElement(1953854575));
        textLayout = ui.getEntry(1);
    }

    protected ObjectBlockList buildTutorialList() {
        GameScreenBase screen = (GameScreenBase) getSceneSettings();
        MapLoaderBase loader = (MapLoaderBase) screen.getView();
        PropertyBag saved = screen.getGameState().getPropertyBag();
        // Completed tutorial names are stored as one comma-separated string under
        // TutorialsCompleted.
        String[] completed = saved.getStringArray("TutorialsCompleted", ',');
        int count = loader.getTutorialCount();
        ObjectBlockList list = new ObjectBlockList(count, 0);
        for (int i = 0; i < count; i++) {
            Choice choice = loader.getTutorial(i);
            // When the screen reports dirty, every tutorial is listed and the eligibility filter
            // is skipped.
            if (isTutorialOnly() ||
                    isTutorialEligible(choice, i, completed, saved)) {
                list.add(choice);
            }
        }
        return list;
    }

    protected final TextLayout getTextLayout() {
        return textLayout;
    }

    protected final Choice getTutorialAt(int i) {
        return (Choice) tutorials.get(i);
    }

    protected FormatPart getTutorialIcon(int i) {
        return getTutorialAt(i).getIcon();
    }

    protected final boolean isTutorialOnly() {
        return ((GameScreenBase) getSceneSettings()).isDirty();
    }

    protected boolean isTutorialEligible(Choice choice, int i, String[] completed,
                                         PropertyBag saved) {
        // A tutorial is eligible if it is the first one, its name is in the completed list, or
        // canSelect with 30 returns false. For example, index 3 that is not completed and is
        // selectable is left out.
        if (i == 0 || choice.matchesName(completed) ||
                !choice.canSelect(saved, 30)) {
            return true;
        }
        return false;
    }

    protected void returnToMenu() {
        getRootHandler().replaceWith(556);
    }

    protected void selectTutorial(Choice choice) {
        GameState state = (GameState) getSceneSettings().getCurrentPage();
        LevelSetManager levels = (LevelSetManager) state.getCurrentLevel();
        // Receives null when the menu is dismissed with id -1.
        levels.setSelection(choice, startIndex);
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene ui = getSceneContext();
        SlotHolder holder = getSlotHolder();
        ListContainer list = ui.createDefaultList();
        TextLayout layout = getTextLayout();
        setMenuContainer(list);
        holder.setTitlePart(getOverlayPaint());
        for (int i = 0, count = tutorials.size(); i < count; i++) {
            ListItemWidget item = createEffectWithArgs(1, getTutorialIcon(i), layout);
            // The item id is its position in the tutorials list; shouldDismiss reads it back.
            item.setNameHash(i);
            addMenuItem(item);
        }
        createOverlayWithId(holder, 7, 1650549611);
        holder.setAltItem(list);
        return holder;
    }

    @Override
    protected boolean shouldDismiss(SceneNode node) {
        boolean handled = super.shouldDismiss(node);
        if (!handled) {
            // Ids come from setNameHash in createExtraNode, so apart from -1 they index the
            // tutorials list.
            int index = node.getId();
            if (index == -1) {
                selectTutorial(null);
            } else {
                Choice choice = getTutorialAt(index);
                selectTutorial(choice);
                // The selection is stored before the root scene is replaced.
                returnToMenu();
                handled = true;
            }
        }
        return handled;
    }

    private final ObjectBlockList tutorials;
    private final int startIndex;
    private TextLayout textLayout;
}
