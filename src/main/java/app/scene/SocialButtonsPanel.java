/*
 * Builds a list panel for one social account entry taken from the item value. It fills in two
 * steps: first a row of link buttons chosen by the settings flags, then the entry's sign-in
 * button. The constructor registers the hit regions for every account button id. The static
 * helpers addSocialLinks and addSocialHitRegions are shared with SettingsMenuPanel, and
 * getSocialEntry lets that panel find this child when its button is tapped.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ui.layout.ListLayout;
import app.account.AbstractSocialView;
import app.account.AccountGroup;
import app.property.PropertyBag;
import app.scene5.ChildContainer;
import ads.sort.ObjectFactory;
import text.layout.TextLayout;

public class SocialButtonsPanel
        extends GeneratedListScene
{
    public static final IntPairSet SOCIAL_REGIONS = new IntPairSet(new int[]{ 508, 34, 508, 35 });

    private final AbstractSocialView socialEntry;

    public SocialButtonsPanel(MenuScreen context, int x, int y, ItemRef item)
    {
        super(context, x, y, item);
        // The item value must be an AbstractSocialView; the cast throws otherwise.
        this.socialEntry = ((AbstractSocialView)item.value);
        IntPairSet button = new IntPairSet(16, 32);

        addSocialHitRegions(button, getSceneSession());
        setSlotBuffer(0, button);
    }

    public static void addSocialLinks(GameScene parent, ChildContainer container, TextLayout style, int availableButtons)
    {
        ObjectFactory factory = parent.getSceneContext();
        AppEngine engine = factory.getContext();
        PropertyBag properties = engine.getController().getSettings();

        if (properties.isBitSet("EXTERNAL_LINKS_ENABLED", 2))
        {
            AccountGroup buttons = engine.getAccounts();
            ListItemWidget friendsButton = null;
            ListItemWidget aboutButton = null;
            ListItemWidget achievementsButton = null;

            // Flag bits: 0x1 adds the about button when sections exist, 0x4 the friends button
            // when groups exist, and 0x40 achievements when holders exist. A button whose count is
            // zero is never created, even with its bit set.
            if (((availableButtons & 0x1) != 0) && (buttons.getSectionCount() > 0)) {
                aboutButton = parent.createEffectWithArgs(34, null, style);
            }
            if (((availableButtons & 0x4) != 0) && (buttons.getGroupCount() > 0)) {
                friendsButton = parent.createEffectWithArgs(35, null, style);
            }
            if (((availableButtons & 0x40) != 0) && (buttons.getHolderCount() > 0)) {
                achievementsButton = parent.createEffectWithArgs(125, null, style);
            }
            // Bit 0x8 puts about and friends side by side in one list layout, but only if both
            // were created. For example, flags 0x0D with both counts non-zero give one two-item
            // row, while 0x05 gives two separate entries.
            if (((availableButtons & 0x8) != 0) && (friendsButton != null) && (aboutButton != null))
            {
                int direction = factory.getAttributes().getInt("listDirectionDefault");
                ListLayout layout = (ListLayout)factory.newObject(23);
                // The row runs across the default list direction: direction 0 gives axis 1, and
                // anything else gives axis 0. The spacing is half a line height, so 24 gives 12.
                int align = direction == 0 ? 1 : 0;

                float spacing = style.getLineHeight() / 2.0F;

                layout.setListAxis(align, spacing, 36);
                layout.assign(2, false);
                layout.addChild(aboutButton);
                layout.addChild(friendsButton);
                container.addChild(layout);
                if (achievementsButton != null)
                {
                    container.addChild(achievementsButton);
                }
            }
            else
            {
                if (aboutButton != null)
                {
                    container.addChild(aboutButton);
                }
                if (friendsButton != null)
                {
                    container.addChild(friendsButton);
                }
                if (achievementsButton != null)
                {
                    container.addChild(achievementsButton);
                }
            }
            if ((availableButtons & 0x80) != 0)
            {
                AbstractSocialView facebook = buttons.findEntry("FACEBOOK");

                if (facebook != null)
                {
                    ListItemWidget button = facebook.createDefaultButton(parent, false);

                    if (button != null) {
                        container.addChild(button);
                    }
                }
            }
        }
    }

    public static void addSocialHitRegions(IntPairSet collector, AppEngine engine)
    {
        // The three fixed ids match the about (34), friends (35) and achievements (125) buttons
        // made in addSocialLinks.
        collector.add(508, 34);
        collector.add(508, 35);
        collector.add(508, 125);

        AccountGroup buttons = engine.getAccounts();

        int count = buttons.getEntryCount();

        for (int i = 0; i < count; i++)
        {
            AbstractSocialView entry = buttons.getEntry(i);
            int SETTINGS = entry.getPropertyBag().getInt("BUTTON_SUBTYPE_SETTINGS");

            int SIGNIN = entry.getPropertyBag().getInt("BUTTON_SUBTYPE_SIGNIN");

            int HOME = entry.getPropertyBag().getInt("BUTTON_SUBTYPE_HOME");

            // Each entry can add up to three ids, and any subtype of -1 is left out.
            if (SETTINGS != -1) {
                collector.add(508, SETTINGS);
            }
            if (SIGNIN != -1) {
                collector.add(508, SIGNIN);
            }
            if (HOME != -1) {
                collector.add(508, HOME);
            }
        }
    }

    protected boolean addNextItem(int index, ChildContainer container, TextLayout style)
    {
        AppEngine engine = getSceneSession();
        boolean queued = true;

        switch (index) {
            case 0:
                PropertyBag properties = engine.getController().getSettings();

                // The mask 0x7D clears bits 0x2 and 0x80, so this panel never shows the Facebook
                // button. For example, flags 0xFF become 0x7D: about, friends as one row, then
                // achievements.
                addSocialLinks(this, container, style, properties.getInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS") & 0x7D);
                break;
            case 1:
                // Step 1 adds the entry's sign-in button when it gives one and ends the list.
                ListItemWidget signinButton = this.socialEntry.createSigninButton(this);

                if (signinButton != null) {
                    container.addChild(signinButton);
                }

                queued = false;
        }

        return queued;
    }

    protected SlotHolder buildList(AppEngine engine) {
        UiScene ui = engine.getScreen();
        SlotHolder holder = super.buildList(engine);
        // The title text id comes from the entry's TEXTID_TITLE property, so each account panel
        // has its own heading.
        int titleId = this.socialEntry.getPropertyBag().getInt("TEXTID_TITLE");

        applyTitlePaint(ui.createFrameElement(titleId));
        return holder;
    }

    public final AbstractSocialView getSocialEntry() {
        return this.socialEntry;
    }
}
