/*
 * Drives a level-failed scene named "SceneGameWorldFailed" that offers back, play and an optional
 * skip button, and that also listens for store transactions. The constructor declares the click
 * regions and may build a progress label, needing a life bank and a purchase manager, and a skip
 * prompt label, needing a ready store, a "level_skip" product and an ungraded level.
 * createExtraNode then builds the header and the buttons. shouldDismiss routes each tap either to
 * one of those labels or to a command queued on the root handler. Every path that moves on goes
 * through tryTriggerSkip, so at most one command is pending at a time. onDestroy removes the store
 * listener.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.FloatAnimator;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.PairListener;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.GameLevel;
import ads.request.GradedLevel;
import ads.request.LevelSetManager;
import ads.request.LifeBank;
import ads.trajectory.GameScreenBase;
import app.format.FormatPart;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import app.store.TransactionEvent;
import app.store.TransactionListener;
import text.layout.TextLayout;

public class LevelSkipButton
  extends ContainerScene
  implements PairListener, TransactionListener
{
  protected final ScreenCommand onConfirmAction;
  protected final ScreenCommand onSkipAction;
  private TextLayout buttonStyle;
  private TextLayout shapeStyle;
  private ListItemWidget backButton;
  private ListItemWidget playButton;
  private final GameScene progressLabel;
  private final StoreProduct levelSkipEntry;
  private final GameScene skipPromptLabel;
  private ListItemWidget skipButton;
  /**
   * The second numbers match the ids passed to createEffectWithArgs for the back (54), play (55)
   * and skip (79) buttons.
   */
  private static final IntPairSet CLICK_REGIONS = new IntPairSet(new int[] { 508, 54, 508, 55, 508, 79 });
  
  public LevelSkipButton(MenuScreen paramSceneContext, int paramInt1, int paramInt2, ItemRef paramItemRef, TextLayout paramTextLayout)
  {
    // The controller must be a GameScreenBase; the cast throws otherwise. Confirm becomes the
    // fixed command from defaultAction, and skip becomes the current mode's screen command.
    this(paramSceneContext, paramInt1, paramInt2, paramItemRef, paramTextLayout, defaultAction(), actionFromLevel((GameScreenBase)paramSceneContext.getContext().getController()));
  }
  
  public static ScreenCommand actionFromLevel(GameScreenBase paramGameScreenBase)
  {
    return ScreenCommand.forScreen(paramGameScreenBase.getMode());
  }
  
  public static ScreenCommand defaultAction()
  {
    return new ScreenCommand(1, new ScreenParams(556));
  }
  
  public LevelSkipButton(MenuScreen paramSceneContext, int paramInt1, int paramInt2, ItemRef paramItemRef, TextLayout paramTextLayout, ScreenCommand paramScreenCommand1, ScreenCommand paramScreenCommand2)
  {
    super(paramSceneContext, paramInt1, paramInt2, paramItemRef);
    this.shapeStyle = paramTextLayout;
    this.onConfirmAction = paramScreenCommand1;
    this.onSkipAction = paramScreenCommand2;
    setSlotBuffer(0, CLICK_REGIONS);
    setSlotValue(2, 0);
    setSlotValue(3, 0);
    AppEngine localAppEngine = getSceneSession();
    GameScreenBase localGameScreenBase = (GameScreenBase)getSceneSettings();
    PurchaseManager localPurchaseManager = localAppEngine.getInputSystem();
    LevelSetManager localLevelSetManager = (LevelSetManager)localGameScreenBase.getLevel();
    LifeBank localLifeBank = localLevelSetManager.getStatusListener();
    // The progress label exists only when both a life bank and a purchase manager do; otherwise it
    // stays null, and shouldDismiss checks for that before activating it.
    if ((localLifeBank != null) && (localPurchaseManager != null)) {
      this.progressLabel = createChild(533, 0, ItemRef.wrap(localLevelSetManager));
    } else {
      this.progressLabel = null;
    }
    if ((localPurchaseManager != null) && (localPurchaseManager.isReady()))
    {
      StoreProduct localStoreProduct = localPurchaseManager.getProducts().getProduct("level_skip");
      this.levelSkipEntry = localStoreProduct;
      // The prompt is created only for a level whose grade is -1, and the current level must be a
      // GradedLevel for the cast to succeed.
      if ((localStoreProduct != null) && (((GradedLevel)localLevelSetManager.getCurrentLevel()).getGrade() == -1)) {
        this.skipPromptLabel = createChild(530, 0, ItemRef.wrap(localStoreProduct));
      } else {
        this.skipPromptLabel = null;
      }
      // The listener is registered only on this branch, but onDestroy removes it whenever a
      // purchase manager exists.
      localPurchaseManager.registerListener(this);
    }
    else
    {
      this.levelSkipEntry = null;
      this.skipPromptLabel = null;
    }
    setSceneName("SceneGameWorldFailed");
  }
  
  /**
   * Empty hook that createExtraNode calls right after the header, with the animator and the
   * entry-9 text layout.
   */
  protected void onConfigure(FloatAnimator paramFloatAnimator, TextLayout paramTextLayout1, TextLayout paramTextLayout2) {}
  
  public void onTransactionEvent(TransactionEvent paramTransactionEvent)
  {
    // The product is matched by reference, and the event must be a completed purchase while this
    // scene is the current layer; any other event is ignored.
    if ((paramTransactionEvent.product == this.levelSkipEntry) && (paramTransactionEvent.isCompleted()) && (getRootHandler().getCurrentLayer() == this)) {
      tryTriggerSkip();
    }
  }
  
  protected void addHeader(SlotHolder owners, FloatAnimator values, TextLayout layout)
  {
    UiScene localUiScene = getSceneContext();
    FormatPart localFormatPart = localUiScene.createFrameElement(1920234105);
    applyTitlePaint(localFormatPart);
  }
  
  protected ListItemWidget createPlayButton(TextLayout shape)
  {
    UiScene localUiScene = getSceneContext();
    FormatPart localFormatPart = localUiScene.createFrameElement(1852796783);
    return createEffectWithArgs(55, localFormatPart, shape);
  }
  
  protected ListItemWidget createSkipButton(TextLayout shape)
  {
    return createEffectWithArgs(79, null, shape);
  }
  
  protected ListItemWidget createBackButton(TextLayout shape)
  {
    UiScene localUiScene = getSceneContext();
    FormatPart localFormatPart = localUiScene.createFrameElement(2036691827);
    return createEffectWithArgs(54, localFormatPart, shape);
  }
  
  /**
   * Back and skip go into the second container and play into the first. createExtraNode passes the
   * same node as both, so the order there is back, play, skip. The skip button is made only when a
   * prompt label exists.
   */
  public void onPairChanged(ChildContainer paramChildContainer1, ChildContainer paramChildContainer2)
  {
    this.backButton = createBackButton(this.buttonStyle);
    if (this.backButton != null) {
      paramChildContainer2.addChild(this.backButton);
    }
    this.playButton = createPlayButton(this.buttonStyle);
    if (this.playButton != null) {
      paramChildContainer1.addChild(this.playButton);
    }
    if (this.skipPromptLabel != null)
    {
      this.skipButton = createSkipButton(this.buttonStyle);
      if (this.skipButton != null) {
        paramChildContainer2.addChild(this.skipButton);
      }
    }
  }
  
  protected SceneNode getOverlayStyle()
  {
    return getSceneContext().createDefaultList();
  }
  
  protected SceneNode createExtraNode()
  {
    UiScene localUiScene = getSceneContext();
    SlotHolder localSlotHolder = getPrimaryLayer();
    FloatAnimator localFloatAnimator = (FloatAnimator)localUiScene.newObjectOfSubtype(505, 0);
    TextLayout localTextLayout = localUiScene.getEntry(9);
    addHeader(localSlotHolder, localFloatAnimator, this.shapeStyle);
    onConfigure(localFloatAnimator, localTextLayout, this.shapeStyle);
    // buttonStyle must be set before onPairChanged, because the create*Button calls read it.
    this.buttonStyle = localUiScene.getEntry(7);
    SceneNode localSceneNode = getOverlayStyle();
    // With no list node, no buttons are built, so playButton stays null and the mode step below is
    // skipped.
    if (localSceneNode != null)
    {
      onPairChanged(localSceneNode, localSceneNode);
      localFloatAnimator.addNode(localSceneNode);
    }
    else
    {
      localSlotHolder.applyStats(this);
    }
    if (this.playButton != null) {
      this.playButton.getGroup().setMode3(65541);
    }
    localSlotHolder.setAltItem(localFloatAnimator);
    return localSlotHolder;
  }
  
  /**
   * Queues the skip command only when the root handler has none pending, and returns whether it
   * did. This keeps a tap and a completed purchase from queuing the action twice.
   */
  protected boolean tryTriggerSkip()
  {
    AppScreen localAppScreen = getRootHandler();
    if (!localAppScreen.hasPendingCommand())
    {
      localAppScreen.queueCommand(this.onSkipAction);
      return true;
    }
    return false;
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    PurchaseManager localPurchaseManager = getSceneSession().getInputSystem();
    if (localPurchaseManager != null) {
      localPurchaseManager.removeListener(this);
    }
  }
  
  /**
   * The back key takes the same path as the skip and play taps.
   */
  protected boolean dispatchBack()
  {
    return tryTriggerSkip();
  }
  
  protected boolean shouldDismiss(SceneNode paramSceneNode)
  {
    boolean bool1 = super.shouldDismiss(paramSceneNode);
    if (!bool1)
    {
      AppScreen localAppScreen = getRootHandler();
      // A tap on the skip button goes to the store prompt only while that prompt is idle. If it is
      // busy, the tap falls through to the branch below and queues the skip command instead.
      if ((paramSceneNode == this.skipButton) && (this.skipPromptLabel.isIdle()))
      {
        getSceneSettings().peekScene().activate(this.skipPromptLabel);
        bool1 = true;
      }
      if (!bool1) {
        // Besides the play and skip buttons, any node with the pair (508, 7) also triggers the
        // skip action.
        if ((paramSceneNode == this.playButton) || (paramSceneNode == this.skipButton) || ((paramSceneNode.first() == 508) && (paramSceneNode.second() == 7)))
        {
          tryTriggerSkip();
          bool1 = true;
        }
        else if (paramSceneNode == this.backButton)
        {
          LifeBank localLifeBank = ((GameScreenBase)getSceneSettings()).getLevel().getStatusListener();
          // With zero lives, back opens the progress label, when there is one, instead of the
          // confirm action. A missing life bank counts as having lives.
          if ((localLifeBank != null) && (localLifeBank.getLives() == 0)) {
            if (this.progressLabel != null) {
              getSceneSettings().peekScene().activate(this.progressLabel);
            }
          } else {
            localAppScreen.queueCommand(this.onConfirmAction);
          }
          bool1 = true;
        }
      }
    }
    return bool1;
  }
  
  public void finishExit()
  {
    // After the superclass exit runs, the level restarts, and the settings object must be a
    // GameScreenBase for that call.
    super.finishExit();
    ((GameScreenBase)getSceneSettings()).restartLevel();
  }
  
  public void onBeforeOpen()
  {
    super.onBeforeOpen();
    // If the slot-3 check matches, the skip action runs as soon as the scene opens; otherwise a
    // suspended level session is resumed.
    if (containsAnyAt(3, 262144)) {
      tryTriggerSkip();
    } else {
      GameLevel localGameLevel = ((GameScreenBase)getSceneSettings()).getLevel().getSession();
      if ((localGameLevel != null) && (localGameLevel.isSuspended())) {
        localGameLevel.setSuspended(0, false);
      }
    }
  }
}
