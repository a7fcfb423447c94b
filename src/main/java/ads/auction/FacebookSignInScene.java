/*
 * Level set selection screen extended with a social sign-in button, taken from an account entry
 * looked up by a fixed name. The constructor uses FLAGS_SIGNIN as the default flags. It replaces
 * them with a button preset when the entry reports a sign-in subtype, and then keeps the entry in
 * signInButton. When signInButton is set, the scene listens to the entry's session: it registers
 * in the constructor and again in each onBeforeOpen, and it unregisters in finishExit. handleState
 * closes the screen for session states 0 through 3.
 */
package ads.auction;

import app.account.AbstractSocialView;
import app.account.ScreenHandler;
import app.account.ScreenState;
import app.scene.LevelSetSelectScene;
import app.scene.MenuScreen;
import ads.collections.IntPairSet;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.request.LevelSetManager;

public class FacebookSignInScene extends LevelSetSelectScene implements ScreenHandler {
    /**
     * Default flag pairs, kept when the account entry is missing or has no sign-in subtype.
     */
    private static final IntPairSet FLAGS_SIGNIN = new IntPairSet(new int[] {508, 58,
            508, 83,
            604, 0 });

    /**
     * Non-null only when the entry exists and its subtype is not -1; all later sign-in logic is
     * skipped while it is null.
     */
    private AbstractSocialView signInButton;

    public FacebookSignInScene(MenuScreen screen, int width, int height, ItemRef ref) {
        super(screen, width, height, ref);
        setSlotBuffer(0, new IntPairSet(FLAGS_SIGNIN));
        AbstractSocialView fb = getSceneSession().getAccounts().findEntry("FACEBOOK");
        if (fb != null) {
            // A subtype of -1 means there is no sign-in button, so the defaults set above stay in
            // place.
            int buttonId = fb.getPropertyBag().getInt("BUTTON_SUBTYPE_SIGNIN");
            if (buttonId != -1) {
                // Capacity 2 covers the sign-in pair plus the optional invite pair (508, 66).
                IntPairSet buttonPreset = new IntPairSet(2);
                buttonPreset.add(508, buttonId);
                if (fb.isInvitingEnabled()) {
                    buttonPreset.add(508, 66);
                }
                setSlotBuffer(0, buttonPreset);
                fb.getSession().addListener(this);
                signInButton = fb;
            }
        }
    }

    @Override
    public void handleState(ScreenState state) {
        int stateId = state.index;
        // Any of the first four states pops this screen with popScreen(false); other states are
        // ignored.
        if (stateId == 0 || stateId == 1 || stateId == 2 || stateId == 3) {
            getRootHandler().popScreen(false);
        }
    }

    @Override
    protected void addSelectionLayer(SlotHolder holder) {
        super.addSelectionLayer(holder);
        ListItemWidget visibleItem = getSceneContext().createContentItem(58, getSceneContext().getEntry(8), this);
        if (visibleItem != null) {
            visibleItem.set(8388608);
            holder.addItem(visibleItem);
        }
        AbstractSocialView fb = signInButton;
        if (fb != null) {
            ListItemWidget button;
            // If the account is inactive, a sign-in button is created, and a null result adds
            // nothing. If it is active with inviting disabled, no button is added. If it is active
            // with inviting enabled, effect 66 is added.
            if (!fb.isActive()) {
                button = signInButton.createSigninButton(this);
                if (button == null) {
                    return;
                }
            } else if (!signInButton.isInvitingEnabled()) {
                return;
            } else {
                button = createEffect(66);
            }
            holder.addItem(button);
        }
    }

    @Override
    public void onEnter2() {
        super.onEnter2();
    }

    @Override
    protected String getTitleKey() {
        // Returning null means this screen supplies no title key.
        return null;
    }

    @Override
    protected void onLevelSetOpened(LevelSetManager registry) {
        // After the superclass handles the opened set, the main menu refreshes its options; the
        // cast requires the scene settings to be a MainMenu.
        super.onLevelSetOpened(registry);
        ((MainMenu) getSceneSettings()).refreshOptions();
    }

    @Override
    public void finishExit() {
        super.finishExit();
        AbstractSocialView fb = signInButton;
        if (fb != null) {
            fb.getSession().removeListener(this);
        }
    }

    @Override
    public void onBeforeOpen() {
        super.onBeforeOpen();
        AbstractSocialView fb = signInButton;
        if (fb != null) {
            fb.getSession().addListener(this);
        }
    }
}
