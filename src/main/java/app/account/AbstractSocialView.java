package app.account;

import app.cloud.CloudHandler;

import ads.config.AppEngine;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.render.BitFlags;
import ads.request.GameEventListener;
import ads.request.LevelListener;
import ads.request.NamedTarget;
import ads.request.ShapeId;
import ads.sort.Disposable;
import ads.sort.IntListener;
import ads.util.ObjectBlockList;
import app.property.HasProperties;
import app.property.PropertyBag;
import app.resid.Named;
import app.resid.NamedLookup;
import app.resource.ResourceBank;
import app.resource.ResourceInfo;
import app.util.StringUtil;

/**
 * Base class that implements interface for achievements, leaderboards and other
 * account actions, except for account-type specific method
 * implementations.
 * <p>
 * Subclasses need not implement all the methods.
 */
public abstract class AbstractSocialView extends BitFlags implements Disposable, IntListener, Named,
        Refreshable, GameEventListener, LevelListener, CloudListener, HasProperties {

    private String userId;

    private CloudHandler listener;

    private String currentUser;

    // 0 idle, 2 active; 1 and 3 are set by setBusy and setWaiting
    private int state = 0;

    private PropertyBag settings;

    private ObjectBlockList children = new ObjectBlockList(0, 32);

    private final AppEngine context;

    private String homeUri;

    /**
     * Constructor for base class instance.
     *
     * @param context the application engine
     * @param id the view ID
     */
    public AbstractSocialView(AppEngine context, String id) {
        this.context = context;
        setId(id);
        // initSettings runs during construction, before the fields of any subclass are
        // initialized.
        settings = new PropertyBag(16);
        initSettings(settings);
    }

    protected abstract String resolveUri(String localUri);

    protected abstract String mobileUri(String uri);

    protected abstract boolean resetState();

    protected abstract boolean applyTarget(NamedTarget target, String postfix, int newValue);

    protected abstract boolean doPoll();

    protected boolean processUpdate() {
        return false;
    }

    public void setId(String id) {
        userId = id;
    }

    /**
     * This method must be overridden if the ID of the leaderboard or
     * achievement differs from the default identifier.
     *
     * @param id the default identifier
     * @return the target ID, or null for none
     */
    protected String mapText(String id) {
        return id;
    }

    protected void initSettings(PropertyBag settings) {
        // 589505315 marks a text id as unset; readHomeUri compares against it.
        settings.setInt("TEXTID_TITLE", 589505315);
        settings.setInt("TEXTID_URI_HOME", 589505315);
        // -1 means no button of this subtype; the create methods and getButtonSubtype test for it.
        settings.setInt("BUTTON_SUBTYPE_SIGNIN", -1);
        settings.setInt("BUTTON_SUBTYPE_SETTINGS", -1);
        settings.setInt("BUTTON_SUBTYPE_HOME", -1);
        settings.setBoolean("INVITING_ENABLED", false);
        settings.setBoolean("LEADERBOARD_POSTING_ENABLED", false);
        settings.setBoolean("ACHIEVEMENT_POSTING_ENABLED", false);
        settings.setBoolean("CLOUD_CLIENT_ENABLED", false);
    }

    public final boolean isIdle() {
        return state == 0;
    }

    protected final void notifyChange(final int mode) {
        AccountGroup session = getSession();
        if (session != null) {
            // With no session the event is dropped.
            session.postEvent(this, null, mode);
        }
    }

    public final AccountProfile getCurrentUser() {
        String user = currentUser;
        if (user == null) {
            return null;
        }
        return findUser(user);
    }

    protected void updateButtons(int newActive) {
        int num = getChildCount();
        // While active, every profile gets the value; while idle, all profiles are destroyed; busy
        // and waiting leave them as they are.
        if (isActive()) {
            for (int i = 0; i < num; ++i) {
                getChild(i).onIntValue(newActive);
            }
        }
        else if (state == 0) {
            if (num > 0) {
                destroyChildren();
            }
        }
    }

    protected void addChild(AccountProfile child) {
        children.add(child);
    }

    protected void setOnline(boolean b) {
        int request;
        if (b) {
            state = 2;
        }
        else {
            state = 0;
            // getUserId returns currentUser, so the name is cleared only while someone is signed
            // in.
            if (getUserId() != null) {
                setUserName(null);
            }
        }
        // Mode 1 is posted when going offline, 0 when going online.
        request = !b ? 1 : 0;
        notifyChange(request);
    }

    protected final String getUserId() {
        return currentUser;
    }

    /**
     * Override this if the current user can change.
     *
     * @param userName the user name, or null for none
     */
    protected void setUserName(String userName) {
        currentUser = userName;
        AccountProfile child = findUser(userName);
        // A profile is created only when none has this name. This path requires a non-null
        // session.
        if (userName != null && child == null) {
            child = createUser(userName);
            String name = getSession().getAccountName();
            child.getPropertyBag().setBoolean("LOCAL", true);
            if (name != null) {
                child.getPropertyBag().put("NAME", name);
            }
            addChild(child);
        }
    }

    protected AccountProfile createUser(String userName) {
        return new AccountProfile(this, userName);
    }

    @Override
    public void refresh() {
    }

    public void setBusy() {
        state = 1;
    }

    public void setWaiting() {
        state = 3;
    }

    public void onInit() {
    }

    @Override
    public void setHandler(CloudHandler listener) {
        this.listener = listener;
    }

    /**
     * @return the loader that gets the cloud data read back, or null before one is set
     */
    protected final CloudHandler getHandler() {
        return listener;
    }

    /**
     * @return a settings context (never null)
     */
    @Override
    public final PropertyBag getPropertyBag() {
        return settings;
    }

    /**
     * Creates the button for the given subtype.
     *
     * @param context the scene that creates the button
     * @param buttonType the subtype value
     * @return the newly-created button object, or null if no subtype matches
     */
    public ListItemWidget createButton(GameScene context, int buttonType) {
        ListItemWidget button = null;
        PropertyBag settings = getPropertyBag();
        // The first matching subtype whose button is not null wins, checked in the order settings,
        // sign-in, home.
        if (buttonType == settings.getInt("BUTTON_SUBTYPE_SETTINGS")) {
            button = createSettingsButton(context);
        }
        if (button == null) {
            if (buttonType == settings.getInt("BUTTON_SUBTYPE_SIGNIN")) {
                button = createSigninButton(context);
            }
            if (button == null) {
                if (buttonType == settings.getInt("BUTTON_SUBTYPE_HOME")) {
                    button = createHomeButton(context);
                }
            }
        }
        return button;
    }

    /**
     * Creates the first available button: settings (if wanted), sign-in or home.
     *
     * @param context the scene that creates the button
     * @param wantSettings flag set true when the settings button is wanted
     * @return a new button, or null for none
     */
    public ListItemWidget createDefaultButton(GameScene context, boolean wantSettings) {
        ListItemWidget button = null;
        if (wantSettings) {
            button = createSettingsButton(context);
        }
        if (button == null) {
            button = createSigninButton(context);
            if (button == null) {
                button = createHomeButton(context);
            }
        }
        return button;
    }

    public void onStop() {
    }

    public void onResume() {
    }

    /**
     * Creates the home button, if a home subtype and a home URI are set.
     *
     * @param scene the scene that creates the button
     * @return the new button, or null for none
     */
    public ListItemWidget createHomeButton(GameScene scene) {
        int subtype = getPropertyBag().getInt("BUTTON_SUBTYPE_HOME");
        // Needs both a home subtype and a home URI that resolves.
        if (subtype == -1 || getHomeUri() == null) {
            return null;
        }
        return scene.createEffectInternal(subtype, ItemData.fromValue(this));
    }

    public void setAchievementEnabled(boolean enabled) {
        getPropertyBag().setBoolean("ACHIEVEMENT_POSTING_ENABLED", enabled);
    }

    public void setLeaderboardEnabled(boolean enabled) {
        getPropertyBag().setBoolean("LEADERBOARD_POSTING_ENABLED", enabled);
    }

    /**
     * Creates the settings button, if a settings subtype is set.
     *
     * @param scene the scene that creates the button
     * @return the new button, or null for none
     */
    public ListItemWidget createSettingsButton(GameScene scene) {
        int subtype = getPropertyBag().getInt("BUTTON_SUBTYPE_SETTINGS");
        if (subtype == -1) {
            return null;
        }
        ListItemWidget button = scene.createEffect(subtype);
        // The selection is set only on buttons with more than one state.
        if (button.getCount() > 1) {
            button.setValue(isActive() ? 1 : 0);
        }
        // This request ties the button's group back to this view.
        GameScene.sendSceneRequestWith(button.getGroup(),
                2,
                527, 0, ItemRef.wrap(this));
        return button;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public void onReset() {
        resetState();
    }

    public void sendToAll(ShapeId target, int targetScore, ObjectBlockList userList) {
        String field = getHomeField();
        // Nothing is selected while the home field is null.
        if (field != null) {
            AccountSelector.selectMatching(children, target, targetScore, userList);
        }
    }

    /**
     * @return the home field, or null for none
     */
    protected final String getHomeField() {
        return homeUri;
    }

    /**
     * Creates the sign-in button, if a sign-in subtype is set.
     *
     * @param scene the scene that creates the button
     * @return the new button, or null for none
     */
    public ListItemWidget createSigninButton(GameScene scene) {
        int subtype = getPropertyBag().getInt("BUTTON_SUBTYPE_SIGNIN");
        if (subtype == -1) {
            return null;
        }
        return scene.createEffectInternal(subtype, ItemData.fromValue(this));
    }

    @Override
    public boolean onData(String key, byte[] data, ResourceInfo info) {
        return false;
    }

    @Override
    public boolean hasKey(String key) {
        return false;
    }

    @Override
    public void onUpdate() {
        processUpdate();
    }

    /**
     * The home button's action: opens the home URI when the platform can open it.
     */
    public void openHome() {
        String uri = getHomeUri();
        if (uri != null && context.isValidUri(uri)) {
            context.openLink(uri);
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * @return the achievement flag
     */
    public final boolean isAchievementEnabled() {
        return getPropertyBag().getBoolean("ACHIEVEMENT_POSTING_ENABLED");
    }

    /**
     * @return the cloud flag
     */
    public final boolean isCloudEnabled() {
        return getPropertyBag().getBoolean("CLOUD_CLIENT_ENABLED");
    }

    public final String getHomeUri() {
        String uri = readHomeUri();
        // The resolved URI is used only if the engine accepts it; otherwise mobile platforms get
        // mobileUri, and others keep the unresolved one.
        if (uri != null) {
            String temp = resolveUri(uri);
            if (temp != null) {
                if (context.isValidUri(temp)) {
                    uri = temp;
                }
                else if (context.getSettings().getBoolean("PLATFORM_IS_MOBILE")) {
                    uri = mobileUri(uri);
                }
            }
        }
        return uri;
    }

    protected final String readHomeUri() {
        String result = null;
        int id = getPropertyBag().getInt("TEXTID_URI_HOME");
        // An unset id, or an id whose string is empty, gives null.
        if (id != 589505315) {
            String p = getStringForId(id);
            if (StringUtil.isNotEmpty(p)) {
                result = p;
            }
        }
        return result;
    }

    @Override
    public final String getName() {
        return userId;
    }

    /**
     * Returns the root of the account object tree.
     *
     * @return the parent component (may be null)
     */
    public final AccountGroup getSession() {
        return context.getAccounts();
    }

    @Override
    public final void onIntValue(final int mode) {
        updateButtons(mode);
    }

    @Override
    public final boolean isActive() {
        return state == 2;
    }

    @Override
    public final void onLevelChanged() {
        doPoll();
    }

    /**
     * @return the application's resource bank
     */
    protected final ResourceBank getStorage() {
        return context.getTaskQueue();
    }

    protected final String getTextForId(final int id) {
        return context.getLocalizedResources().getString(id);
    }

    public final boolean isInvitingEnabled() {
        return getPropertyBag().getBoolean("INVITING_ENABLED");
    }

    protected String getStringForId(final int id) {
        return context.getLocalizedResources().lookupPair(id, 1);
    }

    public final boolean isLeaderboardEnabled() {
        return getPropertyBag().getBoolean("LEADERBOARD_POSTING_ENABLED");
    }

    public final int getButtonSubtype() {
        // Follows the same order as createDefaultButton; home counts only when a home URI
        // resolves.
        int type = getPropertyBag().getInt("BUTTON_SUBTYPE_SETTINGS");
        if (type == -1) {
            type = getPropertyBag().getInt("BUTTON_SUBTYPE_SIGNIN");
            if (type == -1 && getHomeUri() != null) {
                type = getPropertyBag().getInt("BUTTON_SUBTYPE_HOME");
            }
        }
        return type;
    }

    /**
     * @return the multi-user flag
     */
    public final boolean isMultiUser() {
        return getPropertyBag().getBoolean("MULTIUSER_ENABLED");
    }

    /**
     * @return the number of user profiles
     */
    public final int getChildCount() {
        return children.size();
    }

    public final AccountProfile getChild(final int i) {
        return (AccountProfile) children.get(i);
    }

    @Override
    public final void onItemUpdate(NamedTarget item, int newValue) {
        // Ignored unless active, and then requires a current user. Integer.MIN_VALUE means no
        // stored value, so only a first value or a higher one is recorded. The local picture is
        // cleared on every update.
        if (isActive()) {
            AccountProfile user = getCurrentUser();
            if (user == null) {
                return;
            }
            String postfix = item.getName();
            int currentValue = user.getIntProperty(postfix);
            user.setHighestLevel(null);
            if (currentValue == Integer.MIN_VALUE || newValue > currentValue) {
                String targetId = mapText(postfix);
                user.updateProperty(postfix, newValue, 0);
                // A null mapped id still updates the local profile but posts nothing.
                if (targetId != null) {
                    applyTarget(item, targetId, newValue);
                }
            }
        }
    }

    private final void destroyChildren() {
        // Iterating from the end keeps the indices still to visit valid as entries are removed.
        for (int i = children.size() - 1; i >= 0; --i) {
            AccountProfile child = (AccountProfile) children.removeAt2(i);
            child.destroy();
        }
    }

    protected AccountProfile findUser(String name) {
        // A null name gives null without searching.
        return (name != null)
                ? (AccountProfile) NamedLookup.findNamed(children, name, 0)
                : null;
    }

}
