/*
 * Manages a scene's enter/exit lifecycle through a mode value (0 idle, 2 opening, 3 entering, 4
 * exiting), the four mixer slots it drives, and the two id-pair buffers it renders. resetState
 * fills any unset ids from the scene context's attributes. enter then builds a chained secondary
 * scene, an opener transition and the attachment to the target. refreshScene and finishExit take
 * the scene back down to mode 0 and undo that attachment. Child scenes, effects and timers hang
 * off the same state. An account message built in visit is held until the next onStateChanged
 * hands it to the one pending handler.
 */
package ads.loader;

import app.account.AccountItem;
import app.account.AccountVisitor;
import app.account.Matchable;
import app.account.SizedHolder;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.ItemLookup;
import ads.config.MessageListener;
import ads.config.BaseScene;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.input.InputManager;
import app.slot.SlotBehavior;
import app.slot.SoundEngine;
import app.slot.SoundMixer;
import app.slot.SpriteManager;
import modal.ModalRegistry;
import app.layout.Graphics;
import app.scene5.SceneNode;
import ads.collections.IntPairSet;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;
import app.property.PropertyBag;
import ads.item.RasterImage;
import ads.item.RasterVisitor;
import app.resource.ResourceBank;
import app.resource.ResourceListener;
import text.layout.TextLayout;
import app.transform.Transform;

/**
 * Base scene class providing layer slot management, effect creation
 * and the enter/exit lifecycle of a scene.
 */
public abstract class GameScene extends ParentNode implements ApplyListener, ResourceListener, RasterVisitor, MessageListener, AccountVisitor {

	// =====================================================================
	// Fields
	// =====================================================================
	private static int idCounter = 2;
	/**
	 * Starting slot values: slot 0 gets a paint only if the mixer slot is empty (-2), and slots 1
	 * to 3 are left as they are (-1).
	 */
	private static final int defaultSlots[] = new int[]{ -2, -1, -1, -1 };

	/**
	 * Every non-null scene returned by createChildExt, in creation order, for getChildScene and
	 * getChildSceneCount.
	 */
	private final ObjectBlockList childScenes = new ObjectBlockList(1, 8);
	private SceneNode enterTarget;
	private int enterParam;
	/**
	 * -2 means no opener chosen yet (hasOpener), 0 means no opener (hasNoOpener, which makes
	 * refreshScene stop children fully).
	 */
	private int opener = -2;
	private ScreenCommand background;
	private BoundingBox overlayBounds;
	private boolean fullCoverage, dismissed, busy, modal;

	/**
	 * -1 until setOverlay runs; setLeftOverlayWidth passes 0 and setTopOverlayHeight passes 1.
	 */
	private int overlayIndex = -1;
	private boolean suspended = false;
	/**
	 * Buffer 0 collects primary id pairs and buffer 1 holds the target pair; renderSelf adds both
	 * to the rendered items.
	 */
	private IntPairSet bufferArray[] = new IntPairSet[2];

	/**
	 * One value per mixer slot for applyLayerState: -1 leaves the slot, 0 clears it, -2 fills it
	 * only when empty, and any other value is the wanted name hash.
	 */
	private int slotValues[] = new int[4];
	/**
	 * In each id/param pair, -2 means unset (so resetState fills a default) and -1 means none.
	 */
	private int targetId = -2;
	private int targetParam = -2;
	private int primaryId = -2;
	private int primaryParam = -2;
	private int secondaryId = -2;
	private int secondaryParam = -2;
	/**
	 * True only inside enterSilently, so effects created meanwhile are drawn disabled and added as
	 * child nodes.
	 */
	private boolean reinitializing;

	/**
	 * Created on first addPendingId; unregisterItems stops these channels and refreshOverlays
	 * plays them again.
	 */
	private IntBlockList pendingIds;
	private int openCount;

	private BoundingBox backgroundBounds;
	private IntBlockList secondaryList;
	/**
	 * -1 makes getNextScene return null.
	 */
	private int nextId = -1;
	private int nextParam = -2;
	/**
	 * 0 means the timer has not started; onStateChanged starts it on the first positive step.
	 */
	private long startTime;
	private long accumulatedTime;
	/**
	 * Sum of the steps passed while in mode 2, reset when apply sees a request for phase 2.
	 */
	private int frameCount;
	/**
	 * Null until enter creates it from the opener type; refreshIndex and onStateChanged pass
	 * progress to it.
	 */
	private InputHandler transition;
	private final ItemRef itemRef;

	private SpriteManager overlayCanvas;
	/**
	 * The chained secondary scene built in enter; stopChildren receives it and finishExit updates
	 * its state after this scene goes idle.
	 */
	private GameScene nextScene;
	/**
	 * Built by visit and delivered by onStateChanged, then both it and pendingHandler are cleared.
	 */
	private AccountItem pendingMessage;
	private AccountVisitor pendingHandler;
	private int defaultOrder = 20;
	private int zOrder;
	private AppScreen ownerScreen;
	private GameScene ownerScene;

	// =====================================================================
	// Construction and initialization
	// =====================================================================
	public GameScene(UiScene context, int idx, int totalChildren, ItemRef config) {
		super(context, idx, totalChildren);

		itemRef = config;
		setAt(3, 0x31C000);
		fullCoverage = context.getAttributes().getBoolean("sceneBackgroundFullCoverageDefault");

		ScreenCommand bgH = config.getHandle();

		if (bgH != null) {
			setBackgroundTarget(bgH);
		}

		// Copies the static defaults rather than sharing the array, so setSlotValue on one scene
		// cannot change the defaults for later scenes.
		System.arraycopy(defaultSlots, 0, slotValues, 0, slotValues.length);
		setZOrder(defaultOrder);

		AppEngine controller = context.getContext();
		SpriteManager source = controller.getController().getSceneController();

		// Without a scene controller there is no overlay canvas, so getBackgroundLayer returns
		// null and drawChildren skips it.
		if (source != null) {
			overlayCanvas = new SpriteManager(controller.getSoundMixer(), source.getPrefix());
			overlayCanvas.refresh();
		}
	}

	// =====================================================================
	// Child management and lifecycle
	// =====================================================================
	protected void appendMenuEntries(SlotHolder list, String param) {
		// Bit 0x10 of the setting adds effect 66 when there is at least one email entry; bit 0x20
		// adds effect 65 when getLayerCount is positive. Example: 0x30 with two layers and no
		// email entries adds only 65.
		int n = getSceneSettings().getSettings().getInt(param);

		if ((n & 0x10) != 0 && getSceneSession().getAccounts().countEmailEntries(null, 0) > 0) {
			list.addItem(createEffect(66));
		}

		if ((n & 0x20) != 0 && getLayerCount() > 0) {
			list.addItem(createEffect(65));
		}
	}

	protected final void attachToParent(int effect, SceneNode child) {
		// Does nothing when there is no parent group.
		SceneNode gc = getParentGroup();
		if (gc != null) {
			gc.setChildAt(effect, child);
		}
	}

	/**
	 * Each call creates a new holder from the primary ids; see getPrimaryScene.
	 */
	protected final SlotHolder getPrimaryLayer() {
		return getPrimaryScene(true);
	}

	protected final SlotHolder getSecondaryScene() {
		return getPrimaryScene(false);
	}

	public final ScreenCommand getBackground() {
		return background;
	}

	protected final ItemRef getConfig() {
		return itemRef;
	}

	protected final GameScene getChildScene(int idx) {
		return (GameScene) childScenes.get(idx);
	}

	@Override
	public GameScene createChildExt(int id, int counter, ItemRef config, boolean flag) {
		// The subclass result may be null; only real scenes get this scene as owner and are
		// recorded.
		GameScene scene = super.createChildExt(id, counter, config, flag);
		if (scene != null) {
			scene.setOwnerScene(this);
			childScenes.add(scene);
		}
		return scene;
	}

	/**
	 * Passes {@code part} to {@code menu} when flag 8 is set.
	 *
	 * @param menu The menu.
	 * @param part The part.
	 */
	public void renderIfVisible(SlotHolder menu, FormatPart part) {
		if (containsAllAt(3, 8)) {
			menu.setTitlePart(part);
		}
	}

	public void setOpenerType(int type) {
		opener = type;
	}

	public void setNextIds(int id, int counter) {
		nextId = id;
		nextParam = counter;
	}

	/**
	 * Creates a new child on every call from nextId and nextParam rather than returning a stored
	 * scene.
	 */
	protected GameScene getNextScene() {
		int id = nextId;
		return id != -1 ? createChild(id, nextParam, new ItemRef()) : null;
	}

	public void setOverlay(BoundingBox b, int index) {
		overlayBounds = BoundingBox.copyOf(b);
		overlayIndex = index;
		// Records whether bounds were given under bit 4 of word 2.
		assignAt(2, 4, b != null);
	}

	public final BoundingBox getBackgroundBounds() {
		return backgroundBounds;
	}

	public void setBackgroundBounds(BoundingBox b) {
		backgroundBounds = BoundingBox.copyOf(b);
	}

	/**
	 * Brings one mixer slot in line with its slot value; slots 0 and 2 get a bank of type 1 and
	 * others type 0 (see createPaint). Example: value 7 on a slot holding id 5 replaces it with a
	 * new item hashed 7, while a slot already holding id 7 is kept.
	 */
	private void applyLayerState(SoundMixer sys, int slot, int value) {
		if (value == -1) {
			return;
		}

		if (value == 0) {
			sys.setSlot(slot, null);
		} else {
			SlotBehavior current = sys.getSlot(slot);

			// Because && binds tighter than ||, an empty slot always gets a new item, while an
			// occupied slot is replaced only when its id differs and the value is not -2.
			if (current == null || current.getId() != value // Slot doesn't match
					&& value != -2) {
				// -2 only gets here for an empty slot, and then fills it with name hash 1.
				if (value == -2) {
					value = 1;
				}

				SlotBehavior item = createPaintFor(slot);
				item.setNameHash(value);

				if (slot == 1 || slot == 3) {
					item.setChannel(1);
				}

				sys.setSlot(slot, item);
			}
		}
	}

	public void setPrimaryIds(int id, int counter) {
		primaryId = id;
		primaryParam = counter;

		// Unlike setTargetIds, this merges the pair into buffer 0 instead of replacing it, so
		// earlier primary pairs stay rendered; id -1 leaves the buffer unchanged.
		if (id != -1) {
			setSlotBuffer(0, new IntPairSet(new int[]{ primaryId, primaryParam }));
		}
	}

	/**
	 * Returns true if shouldDismiss agrees, if the group's bit 0x20 (onPaused) or 0x40
	 * (onDetached) is set, or if a command was queued. The low three bits of word 3 are a command
	 * number: a word of 0x25 calls onPaused and queues command 5 with the group's slot X.
	 */
	private boolean processSceneFlags(SceneNode h) {
		app.gesture.SceneNode group = h.getGroup();

		if (group == null) {
			return false;
		}

		boolean dismissed = shouldDismiss(h);

		if (group.containsAnyAt(3, 0x20)) {
			onPaused();
			dismissed = true;
		}

		if (group.containsAnyAt(3, 0x40)) {
			onDetached();
			dismissed = true;
		}

		int command = group.getWordAt(3) & 0x7;

		if (command == 0) {
			return dismissed;
		}

		ScreenParams params = (ScreenParams) group.getUserData();
		// Groups without user data still send a command, with empty params.
		params = params == null ? new ScreenParams() : params;

		ScreenCommand h2 = new ScreenCommand(group.getSlotX(), command, params);
		getRootHandler().queueCommand(h2);
		return true;
	}

	protected final AppScreen getRootHandler() {
		// The screen currently on top of the scene settings' stack; commands and redraws go there.
		return getSceneSettings().peekScene();
	}

	/**
	 * Hook called by processSceneFlags when the group's bit 0x40 is set.
	 */
	public void onDetached() {
	}

	/**
	 * Hook called by processSceneFlags when the group's bit 0x20 is set.
	 */
	public void onPaused() {
	}

	protected boolean shouldDismiss(SceneNode child) {
		return false;
	}

	public void setBackgroundTarget(ScreenCommand h) {
		// Keeps its own copy, so later changes to the caller's handle do not reach this scene.
		background = h == null ? null //
				: (ScreenCommand) h.copy();
	}

	// =====================================================================
	// Slots and buffers
	// =====================================================================
	public final int getSlotCount() {
		return slotValues.length;
	}

	public final boolean isDismissed() {
		return dismissed;
	}

	public void dismiss() {
		dismissed = true;
	}

	public final void setSlotBuffer(int id, IntPairSet set) {
		if (set == null) {
			return; // The caller is not changing the set
		}

		IntPairSet buffer = bufferArray[id];

		if (buffer == null) {
			setSlotBufferData(id, set);
		} else {
			buffer.addAllIfAbsent(set);
		}
	}

	public final void setSlotBufferData(int id, IntPairSet set) {
		// Replaces the buffer outright; null gives an empty set. The first size comes from the
		// set's block count and the second is at least 8: 3 blocks give (3, 8), 12 blocks give
		// (12, 12).
		if (set == null) {
			bufferArray[id] = new IntPairSet(0, 8);
		} else {
			int size = set.getBlockCount();
			bufferArray[id] = new IntPairSet(size, Math.max(size, 8));
			bufferArray[id].addAll(set);
		}
	}

	public final int getSlotValue(int id) {
		// Valid ids are 0 to getSlotCount() - 1.
		return slotValues[id];
	}

	public void setSlotValue(int id, int value) {
		slotValues[id] = value;
	}

	public final int getLayerCount() {
		SizedHolder layerInfo = createLayerInfo();
		// A subclass returning null from createLayerInfo reports no layers without asking the
		// accounts.
		return layerInfo == null ? 0 : getSceneSession().getAccounts().countMatchingFilters(layerInfo, null);
	}

	protected SizedHolder createLayerInfo() {
		return new SizedHolder(2);
	}

	protected final BaseScene getSceneSettings() {
		return getSceneContext().getContext().getController();
	}

	public final AppEngine getSceneSession() {
		return getSceneContext().getContext();
	}

	public final void removeItem(int id) {
		SoundMixer sys = getSceneSession().getSoundMixer();
		// Clears the mixer slot directly; slotValues is untouched, so the next applyLayerStates
		// may fill it again.
		sys.setSlot(id, null);
	}

	protected final SlotBehavior createPaintFor(int slot) {
		AppEngine controller = getSceneSession();
		return createPaint(controller.getSoundMixer().getEngine(), slot);
	}

	protected SlotBehavior createPaint(SoundEngine engine, int slot) {
		// Slots 0 and 2 take a bank of type 1 and slots 1 and 3 type 0; slot 1 also gets set(32).
		int type = slot == 0 || slot == 2 ? 1 : 0;
		SlotBehavior sound = engine.createBank(type);

		if (slot == 1) {
			sound.set(32);
		}

		return sound;
	}

	protected void onLayerRebuild(SoundMixer engine) {
		// Overridden by subclasses
	}

	// =====================================================================
	// Effects and scene creation
	// =====================================================================
	@Override
	public boolean canApply(ApplyTarget target, int currentPhase, int requested) {
		return true;
	}

	@Override
	public void apply(ApplyTarget target, int currentPhase, int requested) {
		// Only a request for phase 2 matters: it restarts the frame count, and a non-scene target
		// that is actually changing phase has its group flags processed.
		if (requested == 2) {
			frameCount = 0;
			if (!(target instanceof GameScene) && currentPhase != requested) {
				processSceneFlags((SceneNode) target);
			}
		}
	}

	public boolean setPendingHandler(AccountVisitor listener) {
		// Only one handler can wait at a time; a second call returns false and keeps the first.
		// The return value is the registration result, and the handler is stored even when that is
		// false.
		if (pendingHandler == null) {
			pendingHandler = listener;
			return getSceneSettings().tryRegisterListener(this);
		}
		return false;
	}

	@Override
	public void layoutChildren(ResourceBank b) {
		super.layoutChildren(b);
	}

	@Override
	public void onBankChanged(ResourceBank bank) {
		super.onBankChanged(bank);
	}

	public final int getZOrder() {
		return zOrder;
	}

	/**
	 * The screen this layer belongs to.
	 */
	public final void setOwner(AppScreen screen) {
		ownerScreen = screen;
	}

	public final AppScreen getOwnerScreen() {
		return ownerScreen;
	}

	/**
	 * The scene that created this one as a child scene.
	 */
	public final void setOwnerScene(GameScene scene) {
		ownerScene = scene;
	}

	public final GameScene getOwnerScene() {
		return ownerScene;
	}

	/**
	 * Sends this layer's events to {@code scene}, which handles them as one of its components
	 * (as ListItemWidget.attachTo does for a widget).
	 */
	public void attachTo(GameScene scene) {
		addComponentIfAbsent(scene);
	}

	public final boolean isAttachedTo(GameScene scene) {
		return hasComponent(scene);
	}

	@Override
	protected void resetState() {
		// Each default only fills ids that are still unset, so values set before enter survive.
		// The divider and background run before the primary ids and the opener.
		setDefaultDivider();
		setDefaultBackground();
		setDefaultPrimary();
		setDefaultOpener();

		super.resetState();
	}

	public void setZOrder(int z) {
		zOrder = z;
	}

	public void setTargetIds(int id, int counter, boolean fullCoverage) {
		targetId = id;
		targetParam = counter;
		this.fullCoverage = fullCoverage;

		if (id != -1) {
			// Replaces buffer 1 with just this pair; id -1 leaves the old buffer and only changes
			// the fields.
			setSlotBufferData(1, new IntPairSet(new int[]{ targetId, targetParam }));
		}
	}

	public void setSecondaryIds(int id, int counter) {
		secondaryId = id;
		secondaryParam = counter;
	}

	public void clearSecondaryIds() {
		setSecondaryIds(-1, -1);
	}

	public final boolean hasPrimaryIds() {
		// Only -2 counts as unset, so a pair set to -1 (none) is not replaced by defaults.
		return primaryId != -2 && primaryParam != -2;
	}

	public final boolean hasSecondaryIds() {
		return secondaryId != -2 && secondaryParam != -2;
	}

	protected void setDefaultPrimary() {
		if (!hasPrimaryIds()) {
			// Example: an overlay scene gets primary ids (512, 1) and any other scene (512, 2).
			setPrimaryIds(512, isOverlay() ? 1 : 2);
		}
	}

	protected void setDefaultOpener() {
		PropertyBag p = getSceneContext().getAttributes();
		int type;

		// This attribute forces opener 0 even when an opener was already chosen.
		if (p.getBoolean("sceneOpenerNullAll")) {
			type = 0;
		} else if (hasOpener()) {
			return; // Is already set to something
		} else {
			type = p.getInt(isOverlay() ? "sceneOpenerSubTypeFullScreenDefault" : "sceneOpenerSubTypeOverlayDefault");
		}

		setOpenerType(type);
	}

	public final UiScene getSceneContext() {
		return (UiScene) getOwner();
	}

	public abstract void applyLayout(BoundingBox b);

	protected void onBeforeOpen() {
		// called by enter()
	}

	public final void enter(SceneNode target, int effect) {
		// Defaults must be filled first, since the secondary ids, opener and target ids read below
		// come from them.
		resetState();

		// The chained scene has its secondary ids cleared to -1, so it does not chain again; it
		// enters the same target before this scene attaches.
		if (secondaryId != -1) {
			GameScene sec = nextScene = createChild(secondaryId, secondaryParam, new ItemRef());
			app.gesture.SceneNode secGroup = sec.getGroup();
			if (secGroup != null) {
				secGroup.setCulled(false);
			}
			// Includes bit 0x200, which makes onModeChanged leave this chained scene's group as it
			// is.
			sec.setAt(3, 0x2C0);
			sec.clearSecondaryIds();
			sec.enter(target, effect);
		}

		// Must exist before refreshIndex at the end, which passes the index to it.
		transition = getOpenerTransition();
		transition.attach(this);

		enterTarget = target;
		enterParam = effect;

		// A null target means no attachment and no closeIfOwnerFree call.
		if (target != null) {
			applyAttachment(this, target, effect, true);
		}

		setMode(3);
		updateIfNeeded();
		onBeforeOpen();

		if (target != null) {
			closeIfOwnerFree();
		}

		AppScreen screen = getRootHandler();
		BoundingBox b = screen.getBoundsNode();

		// Redraws only when the screen has non-empty bounds and there is no layer below or the
		// layer below is in mode 2.
		if (b != null && !b.isZero()) {
			SceneNode behind = screen.getLayerBelow(this);

			if (behind == null || behind.getMode() == 2) {
				screen.redraw();
			}
		}

		// openCount counts finished enter calls.
		refreshIndex(0);
		openCount++;
	}

	@Override
	public void onMessage(GameScene sender) {
	}

	protected final void closeIfOwnerFree() {
		app.gesture.SceneNode group = getGroup();

		if (group == null) {
			return;
		}

		AppEngine c = getSceneSession();
		InputManager events = c.getInputManager();
		// The recent press of input 32 or a TV platform, together with this scene's bit 16384, can
		// stop the group's activation below.
		boolean input = events.isRecentlyActive() && events.isPressed(32);

		if ((input || c.isTvPlatform()) && containsAllAt(3, 16384)) {

			// A group with child nodes only notifies its root and is not activated.
			if (group.hasChildNodes()) {
				group.notifyRoot();
				return;
			}

			app.gesture.SceneNode parent = getParentScene(group);

			// An active ancestor takes over, so this group stays inactive.
			if (parent != null && parent.ensureActive()) {
				return;
			}
		}

		group.activate();
		group.notifyRoot();
	}

	protected app.gesture.SceneNode getParentScene(app.gesture.SceneNode selection) {
		return selection.findActiveAncestor();
	}

	protected void onEnter2() {

	}

	public final BoundingBox getOverlayBounds() {
		return overlayBounds;
	}

	public final int getOverlayIndex() {
		return overlayIndex;
	}

	public final boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public final boolean hasTargetIds() {
		return targetId != -2 && targetParam != -2;
	}

	protected SceneNode createTargetNode() {
		if (targetId != -1) {
			// -1 means no target node; otherwise the node is a new object of the target type and
			// subtype.
			return (SceneNode) getSceneContext().newObjectOfSubtype(targetId, targetParam);
		}
		return null;
	}

	public final IntBlockList getSecondaryList() {
		return secondaryList;
	}

	/** The primary holder is a new panel of the scene's type; the secondary one an item frame. */
	protected SlotHolder getPrimaryScene(boolean primary) {
		return (SlotHolder) (primary //
				? getSceneContext().newObjectOfSubtype(primaryId, primaryParam) //
				: getSceneContext().createItemFrame(primaryId, primaryParam));
	}

	public final int getOpenCount() {
		return openCount;
	}

	public final void resetOpenerType() {
		// Opener 0 means none, so a later refreshScene stops children fully.
		setOpenerType(0);
	}

	public final void setSuspendUpdates(boolean suspend) {
		// With bit 0x40000 set, updateIfNeeded only sets 0x200000 instead of updating.
		assignAt(3, 0x40000, suspend);
		if (suspend) {
			resetOpenerType();
		}
	}

	public final void refreshScene() {
		// A non-modal scene stops its children, fully when it has no opener, and moves to mode 4.
		// A modal one only turns busy and keeps its mode.
		if (!this.isModal()) {
			boolean full = hasNoOpener();
			stopChildren(full, nextScene);

			setMode(4);
		} else {
			setBusy(true);
		}
	}

	protected final void forceClose() {
		// A non-modal scene still ends in mode 4 through refreshScene; a modal one stays in mode
		// 100 and busy.
		setMode(100);
		refreshScene();
	}

	public final boolean isBusy() {
		return busy;
	}

	/**
	 * Ready for the screen's next command: the scene has closed, or, modal, it stays busy under
	 * the scene the command opens.
	 */
	public final boolean isReady() {
		return isIdle() || isBusy();
	}

	public final boolean isModal() {
		return modal;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
		// Changing modality clears a previous dismiss and registers or unregisters the scene when
		// a modal registry exists.
		dismissed = false;
		ModalRegistry registry = getSceneSession().getModalRegistry();

		if (registry != null) {
			if (modal) {
				registry.register(this);
			} else {
				registry.unregister(this);
			}
		}
	}

	@Override
	public void drawChildren(IntPairSet overlaySlots) {
		SpriteManager rect = getBackgroundLayer();

		if (rect != null) {
			rect.applyAll(overlaySlots);
		}

		super.drawChildren(overlaySlots);
	}

	@Override
	protected final void renderSelf(IntPairSet items) {
		// Both slot buffers go into the rendered items.
		items.addAllSets(bufferArray);
	}

	@Override
	protected void onStateChanged(int passed) {
		super.onStateChanged(passed);

		// The opener moves an opening (3) or closing (4) scene on; there is none before enter.
		if (transition != null) {
			transition.onIntValue(passed);
		}

		// Counts only steps spent in mode 2.
		if (getMode() == 2) {
			frameCount += passed;
		}

		if (startTime == 0 && passed > 0) {
			startTime = System.currentTimeMillis();
		}

		// The message from visit is handed over once, on the first step after it was built, and
		// then both fields are cleared.
		if (pendingMessage != null && pendingHandler != null) {
			pendingHandler.accept(pendingMessage);
			pendingMessage = null;
			pendingHandler = null;
		}
	}

	public abstract void render(Graphics brush, Transform m, int viewX);

	public void startTimer() {
		startTime = System.currentTimeMillis();
	}

	public void accumulateElapsed() {
		// Adds the span since startTime when the timer has started; startTime itself is not moved.
		if (startTime > 0) {
			accumulatedTime += System.currentTimeMillis() - startTime;
		}
	}

	protected void enterSilently() {
		// The flag covers only onEnter2, so effects it creates are drawn disabled; see
		// createEffectInternal.
		reinitializing = true;
		onEnter2();
		reinitializing = false;
	}

	protected void setBusy(boolean b) {
		busy = b;
	}

	@Override
	public void refreshIndex(int index) {
		super.refreshIndex(index);
		// Relies on transition having been set by enter.
		transition.setPendingIndex(index);
	}

	public abstract SceneNode getParentGroup();

	protected final SceneNode getParentChild(int index) {
		SceneNode parent = getParentGroup();
		if (parent != null) {
			return parent.getChild(index);
		}
		return null;
	}

	public abstract SlotHolder getSlotHolder();

	protected void setDefaultDivider() {
		if (!hasSecondaryIds()) {
			PropertyBag p = getSceneContext().getAttributes();
			// Both default ids come from the scene context's attributes.
			setSecondaryIds(p.getInt("sceneDividerTypeDefault"), p.getInt("sceneDividerSubTypeDefault"));
		}
	}

	public final ListItemWidget createEffect(int type) {
		return createEffectInternal(type, new ItemData(null, null));
	}

	public final ListItemWidget createEffectWithArgs(int type, FormatPart l, TextLayout t) {
		return createEffectInternal(type, new ItemData(l, t));
	}

	public ListItemWidget createEffectInternal(int type, ItemData data) {
		if (reinitializing) { // Draw but don't animate
			// Works on a copy, so the caller's data stays enabled.
			data = (ItemData) data.copy();
			data.enabled = false;
		}

		ListItemWidget effect = getSceneContext().createListItem(type, data);

		// Effects made during enterSilently are also added as child nodes; in every case the
		// effect is attached to this scene and started.
		if (reinitializing) {
			addChildNode(effect);
		}

		effect.attachTo(this);
		effect.start();
		return effect;
	}

	protected InputHandler getOpenerTransition() {
		int type = opener;
		// The opener object is subtype opener of type 523, so each enter gets a new one.
		return (InputHandler) getSceneContext().newObjectOfSubtype(//
				523, type);
	}

	protected final boolean hasOpener() {
		return opener != -2;
	}

	protected final boolean hasNoOpener() {
		return opener == 0;
	}

	protected void setDefaultBackground() {
		if (!hasTargetIds()) {
			// setBackgroundId stores the ids as target ids, so a scene whose target ids are set
			// keeps them.
			setBackgroundId(getSceneContext().getAttributes().getInt(isOverlay() ? "sceneBGSubTypeFullScreenDefault" : "sceneBGSubTypeOverlayDefault"));
		}
	}

	protected final boolean hasNoLayers() {
		// True when the session's task queue is empty.
		return getSceneSession().getTaskQueue().getCount() == 0;
	}

	public final boolean isFinishing() {
		// Mode numbers: 0 idle, 2 opening, 3 entering, 4 exiting.
		return this.isIdle() || this.isExiting();
	}

	public final boolean isOpening() {
		return getMode() == 2;
	}

	public final boolean isEntering() {
		return getMode() == 3;
	}

	public final boolean isExiting() {
		return getMode() == 4;
	}

	public final boolean isTransitioning() {
		return this.isOpening() || this.isEntering();
	}

	public final boolean isIdle() {
		return getMode() == 0;
	}

	/**
	 * Stops each pending channel but keeps the list, so refreshOverlays can play them again.
	 */
	public void unregisterItems() {
		AppEngine controller = getSceneSession();
		SoundMixer sys = controller.getSoundMixer();

		if (sys != null) {
			IntBlockList ids = pendingIds;
			if (ids != null) {
				int n = ids.size();
				for (int i = 0; i < n; i++) {
					sys.stopChannel(pendingIds.get(i));
				}
			}
		}
	}

	protected void finishExit() {
		boolean full = true;
		// Always a full stop of the children, unlike refreshScene.
		stopChildren(full, nextScene);

		// With flag 0x20, undoes the attachment made in enter, using the stored target and mode,
		// then forgets them.
		if (containsAllAt(3, 0x20)) {
			applyAttachment(this, enterTarget, enterParam, false);
			enterTarget = null;
			enterParam = (0);
		}

		// Goes idle before the chained scene updates; that scene's own updateState then closes it
		// in turn.
		setMode(0);

		GameScene h = nextScene;

		if (h != null) {
			h.updateState();
		}

		AppScreen cmd = getRootHandler();
		// Lets the root screen run pending work, such as scenes that applyAttachment queued with
		// addPending.
		if (cmd != null) {
			cmd.flushPending();
		}
	}

	protected void registerScene() {
		getSceneContext().onWidgetAdded(this);
	}

	@Override
	protected final void onCreated() {
		super.onCreated();
		// Registers the scene with its context once creation has finished.
		registerScene();
	}

	@Override
	protected final void shutdown() {
		// Children are stopped fully before the base shutdown runs.
		stopChildren(true, nextScene);
		super.shutdown();
	}

	@Override
	public void updateIfNeeded() {
		if (containsAllAt(3, 0x40000)) {
			set(0x200000);
		} else {
			super.updateIfNeeded();
		}
	}

	// =====================================================================
	// Scene transitions and attachments
	// =====================================================================
	public void updateState() {
		// Closes a scene from any mode but idle. A non-modal scene in mode 3 goes to mode 4
		// through refreshScene and then to 0 through finishExit; a scene already in mode 4 goes
		// straight to finishExit; a modal one turns busy and still reaches mode 0.
		if (!this.isIdle()) {
			if (!this.isExiting()) {
				refreshScene();
			}

			if (!this.isIdle()) {
				finishExit();
			}
		}
	}

	public final int getElapsedTime() {
		// Example: 500 ms accumulated and a timer started 2000 ms ago give 2500.
		if (startTime == 0) {
			return 0;
		}

		return (int) (accumulatedTime + (System.currentTimeMillis() - startTime));
	}

	private static boolean applyAttachment(GameScene scene, SceneNode target, int counter, boolean attach) {
		// Counter -5 adds or removes the scene as a child; -3 treats the target as a screen to
		// push or pop; any other counter sets that child index to the scene or to null. Only a
		// push that canDismiss refuses queues the scene and returns false.
		switch (counter) {
		case -5:
			if (attach) {
				target.addChild(scene);
			} else {
				target.removeChild(scene);
			}
			break;
		case -3:
			AppScreen cmd = (AppScreen) target;
			boolean nullDiv = false;

			if (!attach) {
				// The scene's bit 0x80000 is passed to popScreen.
				nullDiv = scene != null ? scene.containsAllAt(3, 0x80000) : false;
				cmd.popScreen(nullDiv);
			} else if (!cmd.canDismiss(scene)) {
				cmd.addPending(scene);
				return false;
			}
			else {
				cmd.pushScreen(scene);
			}
			break;
		default:
			target.setChildAt(counter, !attach ? null : scene);
			break;
		}

		return true;
	}

	// =====================================================================
	// Layer state
	// =====================================================================
	public final void applyLayerStates() {
		SoundMixer mixer = getSceneSession().getSoundMixer();
		int slotCount = getSlotCount();

		// Applies the slot values in slot order, from 0 to getSlotCount() - 1.
		for (int i = 0; i < slotCount; i++) {
			applyLayerState(mixer, i, getSlotValue(i));
		}
	}

	public void addPendingId(int id) {
		if (pendingIds == null) {
			pendingIds = new IntBlockList(2, 4);
		}

		pendingIds.add(id);
	}

	@Override
	public void visit(RasterImage image) {
		// Builds a message only while a handler is waiting; onStateChanged delivers it later.
		if (pendingHandler != null) {
			AppEngine controller = getSceneSession();
			AccountItem ai = new AccountItem(controller.getAccounts());
			ai.label = controller.getSettings().getString("APP_NAME");

			// A non-direct image is swapped for the result of getSelf and the original is
			// destroyed before it is stored.
			if (!image.isDirect()) {
				RasterImage t = image.getSelf();
				image.destroy();
				image = t;
			}

			ai.picture = image;

			ItemLookup banner = getSceneSession().getAudioManager();
			if (banner != null) {
				ai.secondaryLabel = banner.getTitle();
			}

			pendingMessage = ai;
		}
	}

	public void onBeforeDraw(ResourceBank bank) {
	}

	@Override
	public boolean accept(AccountItem ai) {
		AppEngine con = getSceneSession();
		// Passes the item to the first account filter only when that filter is active; the result
		// is true either way.
		Matchable msgMan = con.getAccounts().getFirstFilter();

		if (msgMan != null && msgMan.isActive()) {
			msgMan.apply(ai);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isTransparent() {
		// True unless bit 0x800000 or 0x1000000 is set, and bit 0x2000000 makes it true again.
		// Example: 0x800000 alone gives false; 0x800000 with 0x2000000 gives true.
		return !(containsAllAt(3, 0x800000) || containsAllAt(3, 0x1000000))
				|| containsAllAt(3, 0x2000000);
	}

	@Override
	protected void onModeChanged(int oldState, int state) {
		super.onModeChanged(oldState, state);
		app.gesture.SceneNode h = this.getGroup();

		// Mode 2 culls the group, mode 0 deselects its root, and mode 4 deselects and unculls it.
		// Bit 0x200 skips these group changes, but mode 0 still clears busy.
		if (state == 2) {
			if (h != null && !this.containsAllAt(3, 0x200)) {
				h.setCulled(true);
			}
		} else if (state == 0) {
			if (h != null && !this.containsAllAt(3, 0x200)) {
				h.deselectRoot();
			}

			this.setBusy(false);
		} else if (state == 4) {
			if (h != null && !this.containsAllAt(3, 0x200)) {
				h.deselectRoot();
				h.setCulled(false);
			}
		}
	}

	public void refreshOverlays() {
		AppEngine c = getSceneSession();
		SoundMixer sys = c.getSoundMixer();

		// Without pending ids nothing happens. While any channel is paused each pending channel is
		// played; otherwise the subclass rebuilds its layers.
		if (sys != null && pendingIds != null) {
			if (sys.isAnyPaused()) {
				int n = pendingIds.size();
				for (int i = 0; i < n; i++) {
					sys.playChannel(pendingIds.get(i));
				}
			} else {
				onLayerRebuild(sys);
			}
		}
	}

	public final int getFrameCount() {
		return frameCount;
	}

	/**
	 * How long this scene has been in its current state, in the time units its frames pass.
	 */
	public final int getPendingCount() {
		return getElapsed();
	}

	protected final int getChildSceneCount() {
		return childScenes.size();
	}

	public final SpriteManager getBackgroundLayer() {
		return overlayCanvas;
	}

	public void clearBackground() {
		setBackgroundId(-1);
	}

	public final void setBackgroundId(int id) {
		// Full coverage comes from the scene context's default attribute, not from the current
		// field.
		setBackgroundIdAndCover(id, getSceneContext().getAttributes().getBoolean("sceneBackgroundFullCoverageDefault"));
	}

	public final void setBackgroundIdAndCover(int id, boolean fullCoverage) {
		// Example: id 7 sets target ids (503, 7); id -1 sets (-1, -1), which keeps the old buffer
		// 1.
		int idx = id != -1 ? 503 : -1;
		setTargetIds(idx, id, fullCoverage);
	}

	public final int getTargetId() {
		return targetId;
	}

	public final boolean isFullCoverage() {
		return fullCoverage;
	}

	public void setLeftOverlayWidth(float width) {
		float halfWidth = width / 2;
		// Example: width 0.4 gives x from -0.2 to 0.2, y from -0.5 to 0.5, z from 0 to 1 and
		// overlay index 0.
		setOverlay(new BoundingBox(-halfWidth, -0.5f, 0, +halfWidth, +0.5f, 1), 0);
	}

	public void setTopOverlayHeight(float height) {
		float halfHeight = height / 2;
		setOverlay(new BoundingBox(-0.5f, -halfHeight, 0, +0.5f, +halfHeight, 1), 1);
	}

	public abstract boolean isOverlay();

	public static int nextSerial() {
		// Returns 2 on the first call and one more on each later call.
		return idCounter++;
	}

	public static void sendSceneRequest(app.gesture.SceneNode h, int a, int counter, int arg1) {
		sendSceneRequestWith(h, a, counter, arg1, new ItemRef());
	}

	public static GameScene findAncestorScene(SceneNode c) {
		// Starts from the parent, so c itself is never returned; null if no ancestor is a scene.
		while ((c = c.getParent()) != null) {
			if (c instanceof GameScene) {
				return (GameScene) c;
			}
		}
		return null;
	}

	public static void sendSceneRequestWith(app.gesture.SceneNode h, int a, int counter, int arg1, ItemRef config) {
		// Sends request 1906 to the node with the counter, argument and config wrapped in screen
		// params.
		h.setCursorFull(a, 1906, 0, new ScreenParams(counter, arg1, config));
	}
}
