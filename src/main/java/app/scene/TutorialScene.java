/*
 * Runs a menu scene named "SceneGameWorldOrTutorial" built from the block list in the item value.
 * Each tutorial icon entry is wrapped in a string-table template, and a tutorial button is added
 * to the menu. Tapping that button replaces the current screen with screen 556.
 */
package app.scene;

import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.scene5.SceneNode;
import strutil.TextUtils;
import text.layout.TextLayout;

public class TutorialScene
        extends TutorialMenuScene
{
    private String tutorialText;
    private ListItemWidget tutorialButton;
    private boolean showTutorial;

    public TutorialScene(MenuScreen context, int x, int y, ItemRef item)
    {
        super(context, x, y, item, (ObjectBlockList)item.value, 1);
        this.showTutorial = true;

        setName("SceneGameWorldOrTutorial");

        UiScene ui = getSceneContext();
        FormatPart heading = ui.createFrameElement(1852142709);

        applyTitlePaint(heading);

        // The template is loaded once here, and getTutorialIcon fills it for each entry.
        this.tutorialText = getSceneContext().getStringTable().getString(1886155893);
    }

    protected final FormatPart getTutorialIcon(int index)
    {
        FormatPart parts = super.getTutorialIcon(index);
        UiScene ui = getSceneContext();

        // The superclass part is formatted into the template and returned as a new literal.
        return ui.createLiteral(TextUtils.format(this.tutorialText, parts));
    }

    protected SceneNode createExtraNode()
    {
        SlotHolder holder = (SlotHolder)super.createExtraNode();

        if ((this.showTutorial) || (isTutorialOnly()))
        {
            TextLayout style = getTextLayout();
            UiScene ui = getSceneContext();
            FormatPart item = ui.createFrameElement(1886153829);
            ListItemWidget button = createEffectWithArgs(1, item, style);

            // Pending index -1 (none) is set before the button is added.
            button.setPendingIndex(-1);
            addMenuItem(button);
            this.tutorialButton = button;

            // The menu container must be a ListContainer, and the item is laid out again after the
            // button has been added.
            ListContainer list = (ListContainer)getMenuContainer();
            layoutItemAtDefaultScale(list, style);
        }
        return holder;
    }

    protected boolean shouldDismiss(SceneNode node)
    {
        boolean fired = super.shouldDismiss(node);

        if ((!fired) && (node == this.tutorialButton))
        {
            // 556 is the same screen number that LevelSkipButton.defaultAction passes in its
            // ScreenParams.
            getRootHandler().replaceWith(556);
            fired = true;
        }
        return fired;
    }
}
