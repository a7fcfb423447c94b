/*
 * Builds a settings list that fills itself in two steps through addNextItem: menu, title, optional
 * social links and rate-app first, then external link, per-account buttons, rate and locale.
 * Returning false from step 1 ends the filling. The constructor collects click regions, creates a
 * child scene for each account entry that has a settings subtype when social mode is on, and
 * creates the rate child when the placement manager is active. shouldDismiss later matches taps
 * against those children. The static helpers each add at most one button, or one per account,
 * gated by config flags, and SocialButtonsPanel reuses the social ones.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.ItemLookup;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.trajectory.OptionsMenu;
import app.account.AbstractSocialView;
import app.account.AccountGroup;
import app.format.FormatPart;
import ads.placement.PlacementManager;
import app.property.PropertyBag;
import app.resid.StringTable;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class SettingsMenuPanel
        extends GeneratedListScene
{
    /**
     * Fixed (508, id) pairs that buildClickRegions copies into every panel's region set before
     * adding the social ones.
     */
    private static final IntPairSet SETTINGS_REGIONS = new IntPairSet(new int[]{ 508, 19, 508, 32, 508, 13, 508, 14, 508, 36, 508, 67, 508, 69 });
    private boolean socialEnabled;
    private GameScene rateButton;

    public SettingsMenuPanel(MenuScreen context, int x, int y, ItemRef item, boolean socialEnabled)
    {
        super(context, x, y, item);
        this.socialEnabled = socialEnabled;
        AppEngine engine = getSceneSession();
        setSlotBuffer(0, buildClickRegions(engine));

        // A subtype of -1 marks an entry that has no settings button, so no child is created for
        // it. The children created here are what shouldDismiss searches through.
        if (socialEnabled) {
            AccountGroup buttons = engine.getAccounts();
            int count = buttons.getEntryCount();

            for (int i = 0; i < count; i++) {
                AbstractSocialView entry = buttons.getEntry(i);
                int subtype = entry.getPropertyBag().getInt("BUTTON_SUBTYPE_SETTINGS");

                if (subtype != -1) {
                    ItemRef ref = ItemRef.wrap(entry);

                    createChild(527, 0, ref);
                }
            }
        }

        PlacementManager settings = engine.getPhysicsWorld();

        // rateButton stays null unless the placement manager exists and is active;
        // addRateButtonIfEnabled and the item-82 tap both depend on it.
        if ((settings != null) && (settings.isActive())) {
            this.rateButton = createChild(561, 1, new ItemRef());
        }
    }

    /**
     * Does nothing when the id has no entry or the entry gives no button. With a scene, the
     * button's group is activated when its id equals the entry's settings subtype, and the button
     * is attached to the scene. The container gets the button even when the scene is null.
     */
    private static void addSettingsEntry(ContainerScene scene, ChildContainer container, AccountGroup group, String id, boolean allowAll)
    {
        AbstractSocialView entry = group.findEntry(id);

        if (entry != null) {
            ListItemWidget button = entry.createDefaultButton(scene, allowAll);

            if (button != null) {
                if (scene != null) {
                    int subtype = entry.getPropertyBag().getInt("BUTTON_SUBTYPE_SETTINGS");

                    if (button.second() == subtype) {
                        button.getGroup().activate();
                    }
                    button.attachTo(scene);
                }
                container.addChild(button);
            }
        }
    }

    protected static void addSettingsTitle(ContainerScene scene, ChildContainer container, AppEngine engine, TextLayout style) {
        UiScene ui = engine.getScreen();
        FormatPart item = ui.createFrameElement(1633841013);
        SceneNode node = scene.createEffectWithArgs(32, item, style);

        // The title node's group is sent a scene request before it is added to the container.
        GameScene.sendSceneRequest(node.getGroup(), 2, 545, 0);
        container.addChild(node);
    }

    /**
     * Adds the item-82 button that shouldDismiss turns into activating rateButton, so it is added
     * only when that child exists.
     */
    public static void addRateButtonIfEnabled(SettingsMenuPanel panel, ChildContainer container) {
        if (panel.rateButton != null) {
            ListItemWidget button = panel.createEffect(82);

            container.addChild(button);
        }
    }

    public static void addLocaleButtonIfEnabled(GameScene screen, ChildContainer container) {
        AppEngine engine = screen.getSceneSession();

        // The locale button needs more than one language plus the config flag; with exactly
        // one language, no button is added.
        if ((engine.getLocalizedResources().getLanguageCount() > 1) && (engine.getController().getSettings().getBoolean("LOCALE_CHANGE_ENABLED"))) {
            ListItemWidget button = screen.createEffect(36);

            container.addChild(button);
        }
    }

    /**
     * Requires bit 32 of EXTERNAL_LINKS_ENABLED, an ItemLookup and a non-null description; if any
     * one is missing, nothing is added.
     */
    public static void addExternalLinkButton(ContainerScene screen, ChildContainer container)
    {
        UiScene ui = screen.getSceneContext();
        AppEngine app = ui.getContext();

        if (app.getController().getSettings().isBitSet("EXTERNAL_LINKS_ENABLED", 32)) {
            ItemLookup manager = app.getAudioManager();

            if (manager != null) {
                String text = manager.getDescription();

                if (text != null) {
                    FormatPart item = ui.createFrameElement(1836020327);
                    ItemData data = new ItemData(item);

                    data.text = text;

                    ListItemWidget button = screen.createEffectInternal(14, data);
                    container.addChild(button);
                }
            }
        }
    }

    protected static void addRateAppButton(ContainerScene screen, ChildContainer container) {
        UiScene ui = screen.getSceneContext();
        AppEngine app = ui.getContext();

        // Two separate settings objects gate this button: RATE_APP_BUTTON_ENABLED comes from the
        // app settings, and bit 16 comes from the controller settings.
        if ((app.getSettings().getBoolean("RATE_APP_BUTTON_ENABLED")) && (app.getController().getSettings().isBitSet("EXTERNAL_LINKS_ENABLED", 16))) {
            ItemLookup manager = app.getAudioManager();

            if (manager != null) {
                String text = manager.getLabel();

                if (text != null) {
                    FormatPart item = ui.createFrameElement(1918989413);
                    ItemData data = new ItemData(item);

                    data.text = text;

                    ListItemWidget button = screen.createEffectInternal(13, data);
                    container.addChild(button);
                }
            }
        }
    }

    /**
     * Google, Apple and Amazon are always tried, while Facebook needs mask bit 0x80 and Twitter
     * needs 0x100. A mask of 0x180 tries all five in the order Facebook, Google, Apple, Amazon,
     * Twitter. Entries without a button are skipped.
     */
    protected static void addSocialButtons(ContainerScene base, ChildContainer container, boolean allowAll)
    {
        UiScene ui = base.getSceneContext();
        AppEngine engine = ui.getContext();
        PropertyBag properties = engine.getController().getSettings();

        if (properties.isBitSet("EXTERNAL_LINKS_ENABLED", 2)) {
            AccountGroup buttons = engine.getAccounts();
            int mask = properties.getInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");

            if ((mask & 0x80) != 0) {
                addSettingsEntry(base, container, buttons, "FACEBOOK", allowAll);
            }

            addSettingsEntry(base, container, buttons, "GOOGLE", allowAll);

            addSettingsEntry(base, container, buttons, "APPLE", allowAll);

            addSettingsEntry(base, container, buttons, "AMAZON", allowAll);

            if ((mask & 0x100) != 0) {
                addSettingsEntry(base, container, buttons, "TWITTER", allowAll);
            }
        }
    }

    private static IntPairSet buildClickRegions(AppEngine engine)
    {
        // The set holds the fixed settings pairs plus every social hit region, including each
        // account's subtypes.
        IntPairSet out = new IntPairSet(16, 32);

        out.addAll(SETTINGS_REGIONS);
        SocialButtonsPanel.addSocialHitRegions(out, engine);

        return out;
    }

    /**
     * Called once per step with an increasing index. It returns true while more steps remain, and
     * step 1 clears the flag so that the list stops after it.
     */
    protected boolean addNextItem(int index, ChildContainer container, TextLayout style) {
        AppEngine engine = getSceneSession();
        boolean queued = true;

        switch (index) {
            case 0:
                OptionsMenu.addMenuButton(this, container, null);

                addSettingsTitle(this, container, engine, style);

                // Without social mode, the compact link row from SocialButtonsPanel stands in for
                // the per-account buttons. With social mode, step 1 adds those buttons with
                // allowAll set.
                if (!isSocialEnabled()) {
                    PropertyBag properties = engine.getController().getSettings();

                    SocialButtonsPanel.addSocialLinks(this, container, style, properties.getInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS"));
                }

                addRateAppButton(this, container);
                break;
            case 1:
                addExternalLinkButton(this, container);

                addSocialButtons(this, container, isSocialEnabled());

                addRateButtonIfEnabled(this, container);

                addLocaleButtonIfEnabled(this, container);

                queued = false;
        }

        return queued;
    }

    protected SlotHolder buildList(AppEngine engine) {
        UiScene ui = engine.getScreen();
        StringTable strings = ui.getStringTable();
        SlotHolder holder = super.buildList(engine);

        // The title comes from a string-table literal rather than a frame element, and it is set
        // after the superclass has built the list.
        FormatPart item = ui.createLiteral(strings.getString(1936028788));
        applyTitlePaint(item);

        return holder;
    }

    protected final boolean isSocialEnabled() {
        return this.socialEnabled;
    }

    protected boolean shouldDismiss(SceneNode node) {
        boolean fired = super.shouldDismiss(node);

        // Item 82 opens the privacy prompt unless it is already shown, and the tap is consumed either
        // way. Any other item is matched against each entry's settings subtype and then against a
        // SocialButtonsPanel child bound to that entry; the first match wins.
        if ((!fired) && (node.first() == 508)) {
            int value = node.second();

            if (value == 82) {
                if (this.rateButton.isIdle()) {
                    getRootHandler().activate(this.rateButton);
                }

                fired = true;
            } else {
                AppEngine engine = getSceneSession();
                AccountGroup buttons = engine.getAccounts();
                int count = buttons.getEntryCount();

                for (int i = 0; (i < count) && (!fired); i++) {
                    AbstractSocialView entry = buttons.getEntry(i);
                    int subtype = entry.getPropertyBag().getInt("BUTTON_SUBTYPE_SETTINGS");

                    if (value == subtype) {
                        // Only children that are SocialButtonsPanel instances are compared, by
                        // reference, with the matched entry.
                        int childCount = getChildSceneCount();

                        for (int j = 0; (j < childCount) && (!fired); j++) {
                            GameScene screen = getChildScene(j);

                            if ((screen instanceof SocialButtonsPanel)) {
                                SocialButtonsPanel social = (SocialButtonsPanel)screen;

                                if (social.getSocialEntry() == entry) {
                                    getRootHandler().activate(screen);
                                    fired = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return fired;
    }
}
