/*
 * Manages one screen as a stack of GameScene layers held as its children, with a fixed root layer
 * and an optional back layer. pushScreen and popScreen keep layers flagged 524288 stacked at the
 * top, and they report the new top layer to the registered MessageListeners. Layers can also wait
 * in pendingScreens until canDismiss lets flushPending push them. Navigation goes through
 * queueCommand, which keeps a copy in pendingCommand. onIntValue hands that copy to the context,
 * and finishNavigation clears it and activates layers, listeners, physics and motion sensing.
 * leave undoes most of this, and render, paint, suspend and resume drive drawing and sound.
 */
package ads.config;

import ads.collections.IntPairSet;
import ads.item.RasterImage;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.ParentNode;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.placement.PlacementManager;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.geom3d.BoundingBox;
import app.gesture.PointerNode;
import app.layout.Graphics;
import app.layout.ImageLayer;
import app.layout.PaintCallback;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;
import app.motion.MotionSensor;
import app.pool.PooledItem;
import app.resource.ResourceBank;
import app.resource.ResourceListener;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.slot.SoundMixer;
import app.slot.SpriteManager;
import app.transform.Transform;
import game.render.RenderUtil;
import text.layout.FontCache;
import timing.TimedTask;

public class AppScreen extends SceneEntity implements
         ResourceListener, PaintCallback, ApplyListener {
   private final static int DEFAULT_CHILDREN = 5;
   /**
    * Overwritten with 520 and 0 by resetDisplay in the constructor; the constructor's displayMode
    * and displayFlags parameters only shape the root layer and never reach these fields.
    */
   private int displayMode = 520;
   private int displayFlags = 0;
   /**
    * Counts onStateChanged calls. Because it starts at 0, the first call requests no resource.
    */
   private int invalidateDepth;
   private final ScreenParams params;
   private final AppEngine host;
   private final GameScene rootLayer;
   private final GameScene backLayer;
   /**
    * Layers waiting to be pushed by flushPending, oldest first; addPending moves a re-added layer
    * to the end instead of duplicating it.
    */
   private final ObjectBlockList pendingScreens = new ObjectBlockList(4, 8);
   /**
    * MessageListener objects told about the new top layer after pushes and pops. finishNavigation
    * adds the current layer itself and leave removes it.
    */
   private ObjectBlockList listeners = new ObjectBlockList(2, 4);
   private boolean locked;
   /**
    * Holds a copy of the last queued command. While it is non-null, navigate refuses to queue
    * another; finishNavigation clears it.
    */
   private AppCommand pendingCommand;

   public AppScreen(ScreenHost context, int id, int type, ScreenParams params) {
      // Uses mode 518 with flags 0, so the root layer gets the extra setup in the other
      // constructor.
      this(context, id, type, params, 518, 0, ItemRef.orNew(params.getData()));
   }

   public AppScreen(ScreenHost context, int id, int type, ScreenParams params,
            int displayMode, int displayFlags, ItemRef data) {
      super(context, id, type);
      // Stored as a copy, and getParams hands out another copy. ScreenParams.copy still shares the
      // same ItemRef data object.
      this.params = (ScreenParams)params.copy();
      host = context.getApp().getAppHost();
      setAt(2, 16);
      setAt(4, 1);
      PointerNode pointer = (PointerNode)ensureGroupFor(1);
      pointer.setDefaultFlags(31743);
      pointer.resetMode();
      pointer.setRootNode(pointer);
      initCapacity(0, true);
      resetDisplay();
      // rootLayer is still null while this runs, so createLayer builds the root through the
      // renderer's createWidget rather than through createChild.
      rootLayer = createLayer(displayMode, displayFlags, data);
      rootLayer.setAt(3, 16);
      // Only the default 518/0 combination sets flag 256 at slot 3, which makes updateLayers skip
      // assign(1, ...) for this layer.
      if (displayMode == 518 && displayFlags == 0) {
         rootLayer.clearSecondaryIds();
         rootLayer.resetOpenerType();
         rootLayer.setAt(3, 256);
      }
      configureLayer(rootLayer);
      // Screens with id 1900 or 1901 get no back layer, so every use of backLayer has to test for
      // null.
      backLayer = id == 1900 || id == 1901 ? null : getHost()
               .getScreen().createWidget(522, 0, new ItemRef());
   }

   /**
    * The pointer group's pointers are reset and the pending layers dropped first. The count is
    * taken once because each popScreen(true) shrinks the stack. After each pop, listeners hear
    * about the layer left on top.
    */
   private void unwindStack() {
      getOwnerScene().resetPointers();
      pendingScreens.clear();
      int count = getLayerCount();
      for (int i = 0; i < count; i += 1) {
         popScreen(true);
      }
   }

   private void resetStack() {
      // The root is reset before the child layers are unwound, which is the reverse of the order
      // used in destroy.
      rootLayer.reset();
      unwindStack();
   }

   protected void activateRoot() {
      activate(rootLayer);
   }

   /**
    * Lays out the root, then fills one IntPairSet of entry keys. It first walks the context's
    * other screens in order and stops at the first whose current layer is not modal, then adds
    * this root. The physics world, the renderer and the scene controller all consume the same
    * keys.
    */
   public void render(ResourceBank theme) {
      GameScene currentParent = rootLayer;
      currentParent.layoutChildren(theme);
      IntPairSet entryKeys = new IntPairSet(32, 64);
      BaseScene context = getContext();
      int screenCount = context.getSceneCount();
      for (int i = 0; i < screenCount; i += 1) {
         AppScreen currentScreen = context.getSceneAt(i);
         if (currentScreen != this) {
            GameScene topLayer = currentScreen.getCurrentLayer();
            // A non-modal screen ends the walk, so screens after it contribute no keys even if
            // they are modal.
            if (!topLayer.isModal())
               break;
            GameScene root = currentScreen.getRootLayer();
            root.renderTree(entryKeys);
         }
      }
      currentParent.renderTree(entryKeys);
      PlacementManager physics = host.getPhysicsWorld();
      if (physics != null && physics.isActive()) {
         physics.clearFor(this);
         physics.applyTo(this, entryKeys);
      }
      // Slot-4 bit 1 is set by the constructor. The renderer only prepares while it stays set.
      if (containsAnyAt(4, 1))
         getRenderer().prepare(theme, entryKeys);
      SoundMixer mixer = getSoundMixer();
      // With no mixer, or with "supportAudio" off, layer states, the scene controller and
      // drawChildren are all skipped.
      if (mixer == null)
         return;
      if (mixer.getSettings().getBoolean("supportAudio")) {
         getCurrentLayer().applyLayerStates();
         SpriteManager sceneController = getContext().getSceneController();
         if (sceneController != null)
            sceneController.applyAll(entryKeys);
         currentParent.drawChildren(entryKeys);
      }
   }

   protected void dispatchEvent(ResourceBank bank) {
      GameScene currentLayer = getCurrentLayer();
      currentLayer.onBeforeDraw(bank);
   }

   public final void suspend() {
      onSuspend();
   }

   /**
    * true removes the last child even when it is flagged hidden, while false removes the top
    * visible layer. For example, with [A, H] and H flagged 524288, popScreen(true) removes H and
    * popScreen(false) removes A. Returns the removed layer, or null when there was none.
    */
   public GameScene popScreen(boolean removeFromStack) {
      GameScene previous;
      if (removeFromStack) {
         int count = getLayerCount();
         previous = count > 0 ? getLayer(count - 1) : null;
      } else
         previous = getTopLayer();
      if (previous != null) {
         int index = indexOfChild(previous);
         detachChild(index, true);
         updateLayers();
      }
      GameScene current = getTopLayer();
      // Listeners hear about the top visible layer left after the removal, even when nothing was
      // removed.
      if (current != null) {
         for (int i = 0; i < listeners.size(); i += 1) {
            MessageListener listener = (MessageListener)listeners.get(i);
            listener.onMessage(current);
         }
      }
      return previous;
   }

   /**
    * Flagged layers, or any layer pushed onto an empty stack, are appended. Any other layer goes
    * just above the highest unflagged layer. For example, [A, H1, H2] with H flagged becomes [A,
    * new, H1, H2]. With [H1, H2] the loop reaches i == 0 with no match, and the layer is inserted
    * at 0.
    */
   public void pushScreen(GameScene layer) {
      int pos = getLayerCount();
      int mask = 524288;
      boolean b = layer.containsAllAt(3, mask);
      if (b || pos == 0)
         addChild2(layer);
      else {
         // insert below the flagged layers at the top of the stack
         mask = 524288;
         for (int i = pos - 1; i >= 0; i -= 1) {
            GameScene w = getLayer(i);
            if (!w.containsAllAt(3, mask)) {
               i += 1;
               insertChildAt(i, layer);
               break;
            }
            if (i == 0)
               insertChildAt(0, layer);
         }
      }
      updateLayers();
      int i1 = 524288;
      boolean b1 = layer.containsAnyAt(3, i1);
      // Only unflagged layers are announced to listeners, because flagged layers do not become the
      // top visible layer.
      if (!b1) {
         for (int i = 0; i < listeners.size(); i += 1) {
            MessageListener listener = (MessageListener)listeners.get(i);
            listener.onMessage(layer);
         }
      }
   }

   /**
    * Pushes pending layers from the front while canDismiss accepts the first one, stops at the
    * first refusal and returns how many were pushed.
    */
   public int flushPending() {
      int count = 0;
      while (pendingScreens.size() > 0) {
         GameScene layer = (GameScene)pendingScreens.firstElement();
         if (!canDismiss(layer))
            break;
         pendingScreens.removeAt2(0);
         pushScreen(layer);
         count += 1;
      }
      return count;
   }

   public final void activate(GameScene page) {
      GameScene current = getCurrentLayer();
      // getCurrentLayer returns the root, so activateRoot never attaches anything, while the back
      // layer is attached under the root.
      if (current != null && page != current) {
         if (!page.isAttachedTo(current))
            page.attachTo(current);
      }
      page.enter(this, -3);
   }

   @Override
   public boolean canApply(ApplyTarget target, int testX, int testY) {
      return true;
   }

   /**
    * Refuses while a command is pending. Through the four-argument constructor, first() becomes
    * the screen id, second() the action, and 1 the flag bits.
    */
   public boolean navigate() {
      if (hasPendingCommand())
         return false;
      queueCommand(new ScreenCommand(first(), second(), 1, getParams()));
      return true;
   }

   public void removeListener(MessageListener r) {
      listeners.remove(r);
   }

   public final void noop() {
   }

   /**
    * With flag 2048 on the current layer, a set bit 4 is used up by one call: it is cleared and
    * the screen resumes; without bit 4 applyFlags(2) runs. Without flag 2048 the screen resumes.
    * The timer restarts in every case.
    */
   public final void handleBack() {
      GameScene currentLayer = getCurrentLayer();
      boolean resume;
      if (currentLayer.containsAnyAt(3, 2048))
         if (!containsAnyAt(4, 4))
            resume = true;
         else {
            clearAt(4, 4);
            resume = false;
         }
      else
         resume = false;
      if (resume)
         applyFlags(2);
      else
         onResume();
      currentLayer.startTimer();
   }

   @Override
   protected int initialSize() {
      return DEFAULT_CHILDREN;
   }

   public void setLocked(boolean b) {
      locked = b;
   }

   public void setDisplay(int newDisplayMode, int newDisplayFlags) {
      int b = newDisplayMode;
      displayMode = b;
      b = newDisplayFlags;
      displayFlags = b;
   }

   public final void resetDisplay() {
      setDisplay(520, 0);
   }

   /**
    * Removing first and then adding keeps at most one entry per layer and moves the layer to the
    * back of the queue.
    */
   public final void addPending(GameScene o) {
      if (pendingScreens.contains(o))
         pendingScreens.remove(o);
      pendingScreens.add(o);
   }

   /**
    * Does nothing when the layer has no secondary list, when MOTION_SENSING_ENABLED is off, or
    * when the input manager has no sensor.
    */
   protected void updateMotionSensing(GameScene layer, boolean activate) {
      IntBlockList secondary = layer.getSecondaryList();
      if (secondary == null)
         return;
      BaseScene context = getContext();
      boolean enabled = context.getSettings().getBoolean("MOTION_SENSING_ENABLED");
      if (!enabled)
         return;
      MotionSensor sensor = host.getInputManager().getMotionSensor();
      if (sensor != null)
         sensor.update(secondary, activate);
   }

   @Override
   public void apply(ApplyTarget v, int flags, int keyCode) {

   }

   public void addListener(MessageListener listener) {
      if (!listeners.contains(listener))
         listeners.add(listener);
   }

   final void sendRequest(ScreenCommand request) {
      GameScene backTarget = getCurrentLayer();
      backTarget.setBackgroundTarget(request);
   }

   public void leave() {
      getOwnerScene().resetPointers();
      GameScene activePage = getCurrentLayer();
      if (!activePage.isModal()) {
         PlacementManager physics = host.getPhysicsWorld();
         if (physics != null && physics.isActive())
            physics.detachFrom(this);
         resetStack();
         removeListener(activePage);
      }
      if (activePage.containsAllAt(3, 4096))
         host.getSceneManager().setVisible(false);
      activePage.unregisterItems();
      updateMotionSensing(activePage, false);
      setMode(0);
   }

   public final void queueCommand(AppCommand command) {
      // The copy is taken before any other check, so hasPendingCommand blocks navigate even when
      // the active page is finishing.
      pendingCommand = (AppCommand)command.copy();
      GameScene activePage = getCurrentLayer();
      if (!activePage.isFinishing()) {
         // Only commands with bit 2 can make the page modal, and then only with bit 128 or with
         // bit 1 at slot 3 on the page. For example, replaceWith builds flags 2, so it becomes
         // modal only on such a page. queueBlank's empty command carries bit 4 only and never
         // does.
         boolean b = command.containsAny(2);
         if (b) {
            boolean b1 = command.containsAny(128);
            if (b1 || activePage.containsAnyAt(3, 1)) 
               activePage.setModal(true);
         }
         activePage.refreshScene();
      }
   }

   public final void queueBlank() {
      queueCommand(ScreenCommand.empty());
   }

   /**
    * Returns null for zero or negative bounds. The float sizes are truncated, so a width of 0.9
    * also gives null.
    */
   public RasterImage getSnapshot() {
      BoundingBox b = getBoundsNode();
      int width = (int)b.getSizeX();
      int height = (int)b.getSizeY();
      if (width <= 0 || height <= 0)
         return null;
      RasterImage o = createImage(width, height);
      return o;
   }

   public final void navigateTo(int page) {
      queueNavigation(page, 1);
   }

   /**
    * The ImageLayer is only temporary: it is destroyed as soon as the raster is made from it.
    * Returns null when the remote config cannot create one.
    */
   public RasterImage createImage(int width, int height) {
      ImageLayer im = getHost().getRemoteConfig().createImageLayer(width, height, 0);
      if (im == null)
         return null;
      RasterImage o = createLayerRaster(im);
      im.destroy();
      return o;
   }

   public final void queueNavigation(int mode, int flags) {
      // The two-argument ScreenCommand constructor targets screen 1906, and mode becomes the kind
      // of the new params.
      queueCommand(new ScreenCommand(flags, new ScreenParams(mode)));
   }

   public final ScreenParams getParams() {
      ScreenParams source = params;
      return (ScreenParams)source.copy();
   }

   public final void replaceWith(int mode) {
      queueNavigation(mode, 2);
   }

   /**
    * From the second call on, the resource request carries how many earlier calls happened. For
    * example, the third call passes depth 2. Pending layers are flushed only when no command is
    * pending and the stack is empty.
    */
   @Override
   protected void onStateChanged(int newState) {
      super.onStateChanged(newState);
      if (invalidateDepth > 0) {
         getHost().getTaskQueue().requestResource(newState, isTransient(), invalidateDepth);
      }
      if (!hasPendingCommand() && !hasChildren()) {
         flushPending();
      }
      invalidateDepth += 1;
   }

   public void dispatchTo(SceneNode current) {
      int mode = 1;
      current.getGroup().setCursorFull(mode, first(), second(), getParams());
   }

   @Override
   public void onBankChanged(ResourceBank bank) {
      GameScene workingParent = rootLayer;
      workingParent.onBankChanged(bank);
      if (containsAnyAt(4, 1)) {
         getRenderer().onBankChanged(bank);
      }
      SoundMixer mixer = getSoundMixer();
      if (mixer != null)
         mixer.pauseAll();
   }

   protected ListItemWidget getContent() {
      GameScene layer = getCurrentLayer();
      SlotHolder content = layer.getSlotHolder();
      ListItemWidget result;
      // The instanceof test also rejects a null slot holder, so a layer without one yields null.
      if (content instanceof SlotHolder)
         result = content.findFirstItem();
      else
         result = null;
      return result;
   }

   /**
    * Bit 2 tries to put the first content item into mode 2. Only if that did nothing does bit 1
    * queue a blank command. For example, keyCode 3 with no content queues the blank. Returns
    * whether either action ran.
    */
   public boolean applyFlags(int keyCode) {
      boolean applied = false;
      if ((keyCode & 2) != 0) {
         SceneNode current = getContent();
         if (current != null) {
            current.setMode(2);
            applied = true;
         }
      }
      if (!applied && (keyCode & 1) != 0) {
         queueBlank();
         applied = true;
      }
      return applied;
   }

   public final BaseScene getContext() {
      return host.getController();
   }

   /**
    * Walks from the top layer down. isBottom and isTop start true and each turns false for good at
    * the first layer lacking 64 or 128 respectively. For example, if the top layer has 64 but not
    * 128, the layer below it still gets assign(1, true) but setCulled(false). Flags 256 and 512
    * exempt a layer from the assign and culling steps.
    */
   protected void updateLayers() {
      int pos = getLayerCount();
      boolean isBottom = true;
      boolean isTop = true;
      for (int i = pos - 1; i >= 0; i -= 1) {
         GameScene w = getLayer(i);
         if (!w.containsAnyAt(3, 256))
            w.assign(1, isBottom);
         if (!w.containsAnyAt(3, 512)) {
            app.gesture.SceneNode group = w.getGroup();
            if (group != null)
               group.setCulled(isTop);
         }
         if (!w.containsAllAt(3, 64))
            isBottom = false;
         if (!w.containsAllAt(3, 128))
            isTop = false;
      }
   }

   public final AppEngine getHost() {
      return host;
   }

   public final boolean isLocked() {
      return locked;
   }

   protected final int getDisplayFlags() {
      return displayFlags;
   }

   protected final int getDisplayMode() {
      return displayMode;
   }

   protected final SoundMixer getSoundMixer() {
      return host.getSoundMixer();
   }

   @Override
   public void destroy() {
      // Child layers are popped first so listeners still see each new top, then the root is reset
      // and destroyed before the base class is torn down.
      unwindStack();
      rootLayer.reset();
      rootLayer.destroy();
      super.destroy();
   }

   public final int getPendingCount() {
      return pendingScreens.size();
   }

   public final int getVisibleCount() {
      return getLayerCount() - countHidden();
   }

   public final int getLayerCount() {
      return getChildrenCount();
   }

   /**
    * Counts only the unbroken run of 524288-flagged layers at the top. For example, [A, H, B, H2]
    * gives 1.
    */
   public final int countHidden() {
      GameScene current;
      int count = 0;
      int i = getLayerCount() - 1;
      while (i >= 0) {
         int flags = 524288;
         current = getLayer(i);
         if (!current.containsAllAt(3, flags))
            break;
         count += 1;
         i -= 1;
      }
      return count;
   }

   public final GameScene getRootLayer() {
      return rootLayer;
   }

   public final GameScene getLayer(int index) {
      return (GameScene)childAt(index);
   }

   @Override
   public void paint(Graphics g, Transform t, int alpha) {
      int len = getLayerCount();
      for (int i = 0; i < len; i += 1)
         getLayer(i).render(g, t, alpha);
   }

   /**
    * Returns the layer directly below current. Returns null for an empty stack, for the bottom
    * layer, or when current is not a child.
    */
   public final GameScene getLayerBelow(GameScene current) {
      int length = getLayerCount();
      GameScene previous;
      if (length > 0) {
         previous = getLayer(0);
         for (int p = 1; p < length; p += 1) {
            GameScene next = getLayer(p);
            if (next == current)
               return previous;
            previous = next;
         }
      }
      return null;
   }

   /**
    * Always the root layer here; overriding this changes what every other method treats as the
    * current layer.
    */
   public GameScene getCurrentLayer() {
      return getRootLayer();
   }

   /**
    * Skips the hidden run at the top, and returns null when every layer is hidden or the stack is
    * empty.
    */
   public final GameScene getTopLayer() {
      int pos = getVisibleCount();
      if (pos == 0)
         return null;
      pos -= 1;
      GameScene top = getLayer(pos);
      return top;
   }

   public final int indexOfLayer(GameScene page) {
      return indexOfChild(page);
   }

   public final GameScene getBackLayer() {
      return backLayer;
   }

   final ScreenCommand getCurrentCommand() {
      GameScene layer = getCurrentLayer();
      ScreenCommand result = layer.getBackground();
      return result;
   }

   public final UiScene getRenderer() {
      return host.getScreen();
   }

   public void setBounds(int x, int y, int width, int height) {
      initialize2();
      SceneNodes.setFlagsRecursive(this, 2, 1);
      RenderUtil.setRect(this, x, y, width, height);
   }

   /**
    * Only index-1 timed tasks are handled. The payload is set only for the three listed depths;
    * 65541 (Back) is taken only while an advert takes it, else it goes on to the scenes.
    */
   @Override
   public void onEvent(PooledItem i) {
      switch (i.index) {
      case 1:
         TimedTask task = (TimedTask)i;
         int flags = task.depth;
         switch (flags) {
         case 65541:
            if (!host.isPhysicsWorldReady())
               return;
            break;
         case -2147483642:
            // Both volume settings move together by one step, up for this depth and down for the
            // next.
            UserPreferences settings = getContext().getCurrentPage().getPreferences();
            settings.incrementSetting("SOUND_VOLUME", 1);
            settings.incrementSetting("SOUND_VOLUME_BACKGROUND", 1);
            break;
         case -2147483643:
            settings = getContext().getCurrentPage().getPreferences();
            settings.incrementSetting("SOUND_VOLUME", -1);
            settings.incrementSetting("SOUND_VOLUME_BACKGROUND", -1);
            break;
         default:
            return;
         }
         i.setPayload(this);
         break;
      }
   }

   /**
    * With layers present, the answer depends only on whether the top visible layer is exiting, and
    * the argument is ignored. With an empty stack, only the root layer is accepted.
    */
   public boolean canDismiss(GameScene layer) {
      boolean result;
      final int parentCount = getLayerCount();
      if (parentCount > 0) {
         GameScene currentChild = getTopLayer();
         result = !currentChild.isExiting();
      } else
         result = layer == rootLayer;
      return result;
   }

   public final boolean isTransient() {
      GameScene currentLayer = getCurrentLayer();
      int flags = 131072;
      return currentLayer.containsAnyAt(3, flags);
   }

   public final boolean hasPendingCommand() {
      return pendingCommand != null;
   }

   protected GameScene createLayer(int displayMode, int displayFlags,
            ItemRef data) {
      // Reads the rootLayer field, so the constructor's call builds a widget and any later call
      // builds a child of the root.
      ParentNode oldRoot = rootLayer;
      GameScene workingParent;
      if (oldRoot == null)
         workingParent = getRenderer().createWidget(displayMode, displayFlags,
                  data);
      else
         workingParent = oldRoot.createChild(displayMode, displayFlags, data);
      workingParent.setOwner(this);
      return workingParent;
   }

   @Override
   protected void onBoundsChanged(BoundingBox bounds) {
      GameScene w = getRootLayer();
      if (w != null)
         w.applyLayout(bounds);
   }

   /**
    * Lays the root layer out again in the screen's current bounds, if it has any.
    */
   public final void redraw() {
      BoundingBox bounds = getBoundsNode();
      if (bounds != null)
         onBoundsChanged(bounds);
   }

   /**
    * Hides the scene manager only for layers flagged 4096, stops all sound, and lets the layer
    * bank its elapsed time. onResume does not restart the timer; handleBack does.
    */
   protected void onSuspend() {
      GameScene currentLayer = getCurrentLayer();
      if (currentLayer.containsAllAt(3, 4096))
         host.getSceneManager().setVisible(false);
      SoundMixer mixer = getSoundMixer();
      if (mixer != null)
         mixer.stopAll();
      currentLayer.accumulateElapsed();
   }

   protected void onResume() {
      GameScene currentLayer = getCurrentLayer();
      if (currentLayer.containsAllAt(3, 4096))
         host.getSceneManager().setVisible(true);
      SoundMixer mixer = getSoundMixer();
      if (mixer != null)
         mixer.playAll();
   }

   protected void configureLayer(GameScene layer) {
      // Layers with target ids keep their background id. The others get 1 when the params kind is
      // 521, the kind forMainScreen produces, or when the controller has bit 8, and 0 otherwise.
      boolean modalPage = layer.hasTargetIds();
      if (!modalPage) {
         int id = params.getKind();
         boolean modal = id == 521 || getHost().getController().containsAny(8);
         int x = modal ? 1 : 0;
         layer.setBackgroundId(x);
      }
   }

   @Override
   public void onIntValue(int value) {
      super.onIntValue(value);
      // Passes the pending command to the context for screens 1900 and 1901 or once the layer is
      // ready. The field stays set until finishNavigation clears it.
      if (pendingCommand != null) {
         boolean disable = first() == 1900 || first() == 1901 || getCurrentLayer().isReady();
         if (disable) 
            getContext().setPendingCommand(pendingCommand);
      }
   }

   public void finishNavigation() {
      // Cleared first, so navigate can queue again while the steps below run.
      pendingCommand = null;
      GameScene currentLayer = getCurrentLayer();
      String name = currentLayer.getName();
      if (name == null)
         name = getName();
      BaseScene context = getContext();
      if (context.containsAnyAt(1, 1)) { 
         if (currentLayer.first() != 520)
            host.logEvent("/AppScreen.open/" + name);
      }
      boolean modal = currentLayer.isModal();
      boolean hasAction = currentLayer.isDismissed();
      // A dismissed modal layer resets the stack and is then handled as non-modal.
      if (modal && hasAction) {
         resetStack();
         modal = false;
      }
      // Activation runs for non-modal layers, for modal layers without 1048576, and for modal
      // layers that have 2097152. A dismissed layer is activated but gets no listener registration
      // and no physics attachment.
      if (!modal || !currentLayer.containsAny(1048576) || currentLayer.containsAny(2097152)) {
         if (!hasAction)
            addListener(currentLayer);
         activateRoot();
         if (backLayer != null)
            activate(backLayer);
         if (!hasAction) {
            PlacementManager physics = host.getPhysicsWorld();
            if (physics != null && physics.isActive())
               physics.attachTo(this);
         }
      }
      if (modal)
         currentLayer.setModal(false);
      FontCache fontEngine = host.getFontCache();
      SceneNodes.sendMessage(this);
      fontEngine.flushPending();
      currentLayer.refreshOverlays();
      if (currentLayer.containsAllAt(3, 4096))
         host.getSceneManager().setVisible(true);
      if (host.isFeatureSetReady() && backLayer != null)
         host.getInputManager().setOption(backLayer.isTransparent());
      updateMotionSensing(currentLayer, true);
      // Mode 2 marks a finished navigation; leave sets mode 0.
      setMode(2);
   }
}
