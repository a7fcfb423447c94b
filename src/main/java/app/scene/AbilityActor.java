/*
 * A game-world scene that plays up to four sprite effect entries on its background layer and steps
 * through a small state machine while the scene is in mode 2. State 0 idles until the frame count
 * passes maxIdleTime, state 1 hands input to onSequenceStep for subclasses, and state 2 dispatches
 * one final request after a delay. A single SlotRequest is reused for every dispatch, from
 * setSelectedIndex and tickCooldown as well. onPrepare resets the state, ramp level and selection
 * before each run.
 */
package app.scene;

import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.request.GameLevel;
import ads.request.GradedLevel;
import ads.request.LevelSetManager;
import ads.trajectory.GameScreenBase;
import app.format.FormatPart;
import app.scene5.SceneNode;
import app.slot.SlotRequest;
import app.slot.SoundSource;
import app.slot.SpriteManager;

/** A scene capable of handling similar behavior of a spell effect. */
public class AbilityActor extends GameWorldScene2
{
  /** Serial used as the tag of the first slot when effects are registered. */
  protected static final int defaultTag = GameScene.nextSerial();

  /**
   * Frame count after which state 0 moves on to state 1.
   */
  private int maxIdleTime = 200;
  /**
   * stateStartTime stores getPendingCount at the last setState, so delays are measured in that
   * unit, not in frames.
   */
  private int state, stateStartTime;
  /**
   * Set once the state 2 request has been dispatched, so it is not sent again while this flag
   * stays set.
   */
  private boolean sequenceDone;

  private int cooldownRemaining, rampLevel;
  /**
   * Fraction of a request's progress used to reload the cooldown; with progress 300 the next
   * cooldown is 150.
   */
  private float cooldownFactor = 0.5f;

  private final int slotWidth, slotHeight, anchorY;
  private int selectedIndex;

  /**
   * Shared request object: each dispatch overwrites its fields first, so callers must not keep
   * references to earlier settings.
   */
  private final SlotRequest effectSequence = new SlotRequest();

  /**
   * A sequence effect is sized by the current level's count; otherwise a single sprite is loaded
   * from the path.
   */
  protected static FormatPart loadEffect(MenuScreen sceneContext, String path,
      boolean sequenceType) {

    if (sequenceType) {
      LevelSetManager gameLevel = (LevelSetManager)
          ((GameScreenBase) sceneContext.getContext().getController()).getLevel();
      return SpriteManager.createSequence(path, gameLevel.getCurrentLevel().getCount());
    }
    else return SpriteManager.createFromPath(path);
  }

  /**
   * Like loadEffect, but a sequence is a range of length 1 that starts at the session's stage
   * index.
   */
  protected static FormatPart loadEffectOrAlt(MenuScreen sceneContext,
    String path, boolean sequenceType) {

    if (sequenceType) {
      LevelSetManager res = (LevelSetManager)(((GameScreenBase)sceneContext.getContext().
        getController())).getLevel();
      return SpriteManager.createRange(path, res.getSession().getStageIndex(), 1);
    }
    else return SpriteManager.createFromPath(path);
  }

  public AbilityActor(MenuScreen sc, int actorTag, int velocityX,
      ItemRef resource, FormatPart initialEntry, FormatPart headEffect,
          FormatPart tailEffect, FormatPart cooldownAction) {
    super(sc, actorTag, velocityX, resource);
    setAt(3, 1);

    // Slot size and anchor come from the world data and settings once, at construction, and stay
    // fixed afterwards.
    GameLevel data = getWorldData();
    GradedLevel alt = getWorldSettings();
    this.slotWidth = data.getTotalScore();
    this.slotHeight = data.getStageIndex();
    this.anchorY = alt.getBestScore();

    SpriteManager anim = getBackgroundLayer();

    // Each effect given is registered in layer 0 under its own id, 1 to 4; null effects leave that
    // id empty.
    if (initialEntry != null) anim.addEntryWith(0, 1, null, initialEntry);
    if (headEffect != null) anim.addEntryWith(0, 2, null, headEffect);
    if (tailEffect != null) anim.addEntryWith(0, 3, null, tailEffect);
    if (cooldownAction != null) anim.addEntryWith(0, 4, null, cooldownAction);

    // The tag slots are only set when at least one effect was registered.
    if (anim.getCountAt(0) > 0) {
      setSlotValue(0, defaultTag);
      setSlotValue(1, 0);
    }
  }

  protected final int getAnchorY() { return anchorY; }
  public final int getSelectedIndex() { return selectedIndex; }
  protected final int getState() { return state; }
  protected final int getRampLevel() { return rampLevel; }
  protected final int getSlotWidth() { return slotWidth; }
  protected final int getSlotHeight() { return slotHeight; }

  /**
   * Gate for state 1; subclasses can override it to hold the sequence back.
   */
  protected boolean canAdvance() { return true; }

  /** Interprets this input if possible. */
  protected void onSequenceStep(int input) {
  }

  //SPELL STATE
  //--------------------------------------------------
  public void setSelectedIndex(int newIdx, SceneNode node) {
    selectedIndex = newIdx;
    SpriteManager anim = getBackgroundLayer();
    SoundSource spell = anim.getEntry(3);
    if (spell != null) {
      //A single entry is shared by every index.
      int i = spell.size() == 1 ? 0 : selectedIndex;
      SlotRequest req = effectSequence;
      req.setPrimaryDefault(spell.getId(), spell.getItemId(i), 3, false);
      anim.dispatch(req);
    }
  }

  protected void setState(int newState) {
    this.state = newState;
    // Restarts the delay clock used by state 2.
    this.stateStartTime = getPendingCount();
  }

  protected void setRampLevel(int newValue) { rampLevel = newValue; }

//## EVENTS ##
//--------------------------------------------------

  @Override
  protected void onStateChanged(int oldState) {
    super.onStateChanged(oldState);

    // The state machine only advances in mode 2; in other modes the base handling is all that
    // runs.
    if (getMode() != 2) return;

    int state = this.getState();

    switch (state) {
      case 0: {
        if (getFrameCount() > maxIdleTime) setState(1);
        break;
      }
      case 1: {
        // The previous state value is what gets passed as input to onSequenceStep.
        if (canAdvance()) onSequenceStep(oldState);
        break;
      }
      case 2: {
        // Fires once, after more than 2000 pending-count units have passed since state 2 was
        // entered.
        if (!sequenceDone && (getPendingCount() - stateStartTime) > 2000) {
          SlotRequest req = effectSequence;
          req.setSecondaryDefault(4, 0, 2);
          getBackgroundLayer().dispatch(req);
          sequenceDone = true;
        }
        break;
      }
    }
  }

  protected void tickCooldown(int input) {
    // Integer.MIN_VALUE acts as a reset signal that clears the cooldown without dispatching.
    if (input != Integer.MIN_VALUE) {
      cooldownRemaining -= input;
      // When the cooldown is used up, a forward request is dispatched and the cooldown reloads
      // from that request's progress.
      if (cooldownRemaining <= 0) {
        SlotRequest req = effectSequence;
        req.setSecondaryForward(1, 0, 2, false);
        getBackgroundLayer().dispatch(req);
        cooldownRemaining = (int)(req.getProgress() * cooldownFactor);
      }
    }
    else cooldownRemaining = 0;
  }

  @Override
  public void onPrepare() {
    super.onPrepare();
    rampLevel = 0;
    // Integer.MIN_VALUE marks that no selection has been made yet.
    selectedIndex = Integer.MIN_VALUE;
    // Resets the state to 0 and restarts its timer, so the idle wait begins again.
    setState(0);
  }

  @Override
  public void onBeforeOpen() {
    super.onBeforeOpen();
  }

}
