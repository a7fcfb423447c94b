/*
 * Main menu scene. createExtraNode builds a list with the play button, optional account, settings
 * or options buttons, and footer entries. The constructor creates the child scenes for exit (only
 * when its flag is set), banner (only with an input system), promo (only when placement is
 * enabled) and the back prompt (always). While the scene is running, each positive-delta state
 * change restarts the background transition after an opening and auto-opens ready promo and banner
 * prompts. The play button leads to startGameMode, and the back key opens the back prompt.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.ItemLookup;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.placement.PlacementInfo;
import ads.trajectory.GameScreenBase;
import ads.trajectory.OptionsMenu;
import app.account.AccountGroup;
import app.account.AccountItem;
import app.account.AccountVisitor;
import app.account.SizedHolder;
import app.analytics2.AnalyticsSession;
import app.format.FormatPart;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import app.slot.SlotBehavior;
import app.slot.SlotController;
import app.slot.SoundEngine;
import app.slot.SpriteManager;
import app.uri.UriUtil;
import text.layout.TextLayout;

public class MainMenuScene extends ContainerScene {
	/**
	 * Key pairs read two at a time; the 508 entries carry the effect ids of the buttons created
	 * below, such as 27 for play, 28 for settings and 33 for the account button.
	 */
	private static final IntPairSet menuKeyMap = new IntPairSet(new int[]{510, 2, 508, 27, 508, 28, 508, 29, 508, 30, 508, 31, 508, 32, 508, 33, 508, 19, 508, 20, 508, 21, 508, 66});
	/**
	 * A serial unique to this class. The constructor stores it in slot 1, and createPaint sets
	 * flag 16 on the behavior created for it.
	 */
	protected static final int iconId = GameScene.nextSerial();
	protected static final String tuneTitle = UriUtil.joinWithDot("Tune_Title", "mp3");
	/**
	 * Set by onBeforeOpen and consumed by the next state change with a positive delta.
	 */
	private boolean pendingRefresh;
	/**
	 * When true, layoutChildren starts the game mode before doing the base layout.
	 */
	private boolean overlayVisible;
	private ListItemWidget playButton;
	private ListItemWidget settingsButton;
	private final SlotController transitionState = new SlotController();
	/**
	 * Scene id and parameter that startGameMode queues; these are 542 and 0 unless a subclass
	 * changes them.
	 */
	private int menuActionId = 542;
	private int menuActionParam;
	/**
	 * Null unless the constructor flag was set. createSettingsButton sends its own request to
	 * scene 526 only when this is null.
	 */
	private final GameScene exitButton;
	private final GameScene bannerButton;
	private final GameScene promoButton;
	private final GameScene backPromptButton;

	@Override
	public void layoutChildren(ResourceBank resourceBank) {
		if (overlayVisible) {
			((GameScreenBase) this.getSceneSettings()).initGameMode();
		}
		super.layoutChildren(resourceBank);
	}

	protected void addFooterButtons(SlotHolder holder) {
		if (getSceneSession().getSettings().getBoolean("EXIT_APP_ENABLED")) {
			createDefaultOverlay(holder);
		}
		appendMenuEntries(holder, "MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS");
	}

	protected void addPrimaryButton(ChildContainer container, TextLayout font) {
		container.addChild(createPlayButton(font));
	}

	protected void addSecondaryButtons(ChildContainer container, TextLayout font) {
		PropertyBag settings = getSceneSettings().getSettings();
		AccountGroup accounts = getSceneSession().getAccounts();
		UiScene ui = getSceneContext();
		// The account button is added only when the group exists and reports extra entries.
		if (accounts != null && accounts.getExtraCount() > 0) {
			SceneNode extraButton = createEffectWithArgs(33, ui.createFrameElement(1836412015), font);
			GameScene.sendSceneRequest(extraButton.getGroup(), 2, 568, 0);
			container.addChild(extraButton);
		}
		// Adds either the settings button or, without a settings screen, an options button plus
		// the options menu button.
		if (settings.getBoolean("SETTINGS_SCREEN_ENABLED")) {
			container.addChild(settingsButton = createSettingsButton(font));
		} else {
			SceneNode optionsButton = createEffectWithArgs(29, ui.createFrameElement(1751477360), font);
			GameScene.sendSceneRequest(optionsButton.getGroup(), 2, 549, 0);
			container.addChild(optionsButton);
			OptionsMenu.addMenuButton(this, container, font);
		}
		// The content item is optional; a null result adds nothing.
		ListItemWidget customWidget = ui.createContentItem(30, font, this);
		if (customWidget != null) {
			container.addChild(customWidget);
		}
	}

	/**
	 * Returns null here. The constructor calls it, so an override runs before the subclass's own
	 * fields are initialised.
	 */
	protected GameScene createBannerButtonNode() {
		return null;
	}

	protected final ListItemWidget createPlayButton(TextLayout font) {
		playButton = createEffectWithArgs(27, this.getSceneContext().createFrameElement(1886151033), font);
		return playButton;
	}

	protected ListItemWidget createSettingsButton(TextLayout font) {
		ListItemWidget button = createEffectWithArgs(28, getSceneContext().createFrameElement(1936028788), font);
		if (exitButton == null) {
			GameScene.sendSceneRequest(button.getGroup(), 2, 526, 0);
		}
		return button;
	}

	@Override
	protected SlotBehavior createPaint(SoundEngine paintingEngine, int soundId) {
		SlotBehavior behavior = super.createPaint(paintingEngine, soundId);
		if (soundId == iconId) {
			behavior.set(16);
		}
		return behavior;
	}

	protected GameScene createExitButton() {
		return createChild(526, 0, new ItemRef());
	}

	protected boolean isPlayAllowed() {
		return true;
	}

	/**
	 * The menu stays blocked while a command is pending or while a promo or banner prompt is ready
	 * to open.
	 */
	protected boolean isMenuBlocked() {
		return getRootHandler().hasPendingCommand() || hasPendingPrompt();
	}

	protected boolean hasPendingPrompt() {
		return isPromptReady(promoButton) || isPromptReady(bannerButton);
	}

	protected final boolean isPromptReady(GameScene prompt) {
		// Ready only when this scene is opening, no command is pending, it has been opened exactly
		// once, and the prompt exists, is idle and has never been opened.
		return isOpening() && !getRootHandler().hasPendingCommand() && getOpenCount() == 1 && prompt != null && prompt.isIdle() && prompt.getOpenCount() == 0;
	}

	protected boolean startGameMode() {
		AppScreen screen = getRootHandler();
		if (!isMenuBlocked()) {
			ItemRef itemRef2;
			int sceneId = menuActionId;
			int sceneParam = menuActionParam;
			// With more than one game mode, scene 567 opens first and carries the original target along
			if (((GameScreenBase) this.getSceneSettings()).getView().getAttributes().getInt("NUM_GAME_MODES") > 1) {
				ScreenCommand command = new ScreenCommand(1, new ScreenParams(sceneId, sceneParam));
				itemRef2 = new ItemRef().setHandle(command);
				sceneId = 567;
				sceneParam = 0;
			} else {
				itemRef2 = null;
			}
			// Returns true once a command is queued, and false when the menu is blocked.
			screen.queueCommand(new ScreenCommand(2, new ScreenParams(sceneId, sceneParam, itemRef2)));
			return true;
		}
		return false;
	}

	@Override
	protected void onStateChanged(int delta) {
		super.onStateChanged(delta);
		if (delta > 0) {
			if (pendingRefresh) {
				SpriteManager manager = getBackgroundLayer();
				if (manager != null) {
					// An engaged transition is stopped first, and a new one is requested only if
					// the controller has no valid slot afterwards.
					if (transitionState.isEngaged()) {
						manager.stopWithListener(0, this.transitionState.getSlotIndex(), this.transitionState);
					}
					if (!this.transitionState.hasValidSlot()) {
						manager.request(0, -1, 2, true, this.transitionState);
					}
				}
				pendingRefresh = false;
			}
			if (isPromptReady(promoButton)) {
				getRootHandler().activate(promoButton);
			}
			// The banner prompt also waits until the scene has been running for at least 1000
			// elapsed units.
			if (this.getElapsed() >= 1000 && isPromptReady(bannerButton)) {
				getRootHandler().activate(bannerButton);
			}
		}
	}

	protected void setOverlayVisible(boolean z) {
		overlayVisible = z;
	}

	@Override
	protected SizedHolder createLayerInfo() {
		return new SizedHolder(4);
	}

	@Override
	protected ListItemWidget createSpriteLayer(int slot, FormatPart part) {
		return super.createSpriteLayer(slot, part);
	}

	@Override
	protected SceneNode createExtraNode() {
		UiScene ui = getSceneContext();
		SlotHolder holder = getSlotHolder();
		ListContainer list = ui.createDefaultList();
		TextLayout font = ui.getEntry(9);
		// Uses the same string id as the label in setPendingHandler.
		applyTitlePaint(ui.createFrameElement(1634759785));
		addPrimaryButton(list, font);
		addSecondaryButtons(list, font);
		addFooterButtons(holder);
		holder.setAltItem(list);
		return holder;
	}

	@Override
	public void onBeforeOpen() {
		super.onBeforeOpen();
		AnalyticsSession analytics = getSceneSession().getAnalytics();
		// Resets the analytics session only when its limit has been reached.
		if (analytics != null && analytics.isLimitReached()) {
			analytics.resetIfDue();
		}
		this.getRootHandler().resetDisplay();
		this.pendingRefresh = true;
	}

	@Override
	protected boolean shouldDismiss(SceneNode node) {
		boolean handled = super.shouldDismiss(node);
		if (!handled) {
			// Play counts as handled even when isPlayAllowed refuses it. Nodes other than play and
			// settings are marked for update and left unhandled. Settings activates the exit scene
			// unless the menu is blocked.
			if (node == playButton) {
				if (isPlayAllowed()) {
					startGameMode();
				}
			} else if (node != settingsButton) {
				node.markNeedsUpdate();
				return handled;
			} else if (!isMenuBlocked()) {
				getRootHandler().activate(exitButton);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean setPendingHandler(AccountVisitor visitor) {
		AppEngine engine = getSceneSession();
		ItemLookup lookup = engine.getAudioManager();
		if (lookup != null) {
			AccountItem item = new AccountItem(engine.getAccounts());
			item.label = this.getSceneContext().getStringTable().getString(1634759785);
			item.secondaryLabel = lookup.getTitle();
			visitor.accept(item);
			return true;
		}
		return false;
	}

	@Override
	protected boolean dispatchBack() {
		// Always reports the back press as handled, even while blocked, so it never reaches the
		// base class.
		if (!isMenuBlocked()) {
			getRootHandler().activate(backPromptButton);
		}
		return true;
	}

	public MainMenuScene(MenuScreen context, int i, int spriteId, ItemRef itemRef, boolean added_flag) {
		super(context, i, spriteId, itemRef);
		// Each instance builds its own set filled from menuKeyMap instead of passing the static
		// set to setSlotBuffer.
		IntPairSet keys = new IntPairSet(16, 32);
		keys.addAll(menuKeyMap);
		setSlotBuffer(0, keys);
		SpriteManager manager = getBackgroundLayer();
		// The title tune and the two slot values are set only when a background layer exists.
		if (manager != null) {
			manager.addEntry(1, 0, tuneTitle);
			this.setSlotValue(0, -2);
			this.setSlotValue(1, iconId);
		}
		if (added_flag) {
			this.exitButton = createExitButton();
		} else {
			this.exitButton = null;
		}
		AppEngine engine = context.getContext();
		if (engine.getInputSystem() != null) {
			this.bannerButton = createBannerButtonNode();
		} else {
			this.bannerButton = null;
		}
		PlacementInfo placement = engine.getPhysicsWorld();
		if (placement != null && placement.isEnabled()) {
			this.promoButton = this.createChild(561, 0, new ItemRef());
		} else {
			this.promoButton = null;
		}
		this.backPromptButton = this.createChild(552, 0, new ItemRef());
		this.setSceneName("SceneMain");
	}
}
