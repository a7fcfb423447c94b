/*
 * Runs one playable level as a scene entity. It holds a score buffer, one counter, a pause count
 * and the last state entered, and keeps status bits in flag groups through setAt, clearAt and
 * containsAnyAt. startLevel builds the world and enters the start state. tryEnterState records the
 * state, recomputes the score, reports it to the analytics sink and notifies the registered item
 * listeners. failLevel and ensureFailed mark failure and notify the callback, while resetState
 * clears scores, progress entries, last state and pause count. Pathing and its PathWalker exist
 * only when the screen had a resource manager at construction.
 */
package ads.request;

import ads.collections.IntPairSet;
import ads.collections.PairSupport;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import app.analytics2.AnalyticsSession;
import ads.render.WordFlags;
import app.listeners.ItemListener;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.slot.SoundMixer;
import app.slot.SpriteManager;
import app.uri.UriUtil;

public abstract class GameLevel extends SceneEntity
{
   public static final String SAVED_GAME_URI = UriUtil.buildUri("dpsf", "saved_game", null);

   protected String levelName = "Initial";

   private PathWalker pathWalker;

   private AnalyticsSession statsSink;

   private int       pauseCount;

   /**
    * -1 means no state has been entered since construction or the last resetState; hasLastState
    * and isPersistent test for it.
    */
   private int      lastState = -1;

   private int totalScore;
   /**
    * Holds a single slot, so index 0 is the only valid index for getCounter, setCounter and
    * decrementCounter.
    */
   private int[] counters;
   private final int frameRate, frameMs;

   private GameLevel2 world;
   private Quota levelSet;

   private final ObjectBlockList listeners = new ObjectBlockList(2, 2);
   private final LevelProgress progress;

   private final Choice callback;

   private int[] scoreBuffer;

   private ContextualAction pathing;

   public GameLevel(final GameScreenBase appScreen, final int groupId, 
                    final GameLevel2 world, final Quota config, 
                    final String name, final LevelProgress progScheme, 
                    final Choice callbackItem)
   {
      super(appScreen, 2001, groupId);
      frameRate = appScreen.getContext().getFrameRate();
      // Integer division: a frame rate of 60 gives 16 ms, and a rate of 0 throws
      // ArithmeticException.
      frameMs = 1000 / frameRate;

      counters = new int[1];
      this.world = world;
      this.levelSet = config;
      this.progress = progScheme;
      this.callback = callbackItem;
      if (name != null)
         this.setLevelName(name);
      // getBufferSize runs inside this constructor, before any subclass field initializers, so an
      // override must not depend on them; a size of 0 or less leaves scoreBuffer null.
      final int bufferLen = getBufferSize();
      if (bufferLen > 0)
         this.scoreBuffer = new int[bufferLen];

      SoundMixer env = appScreen.getResourceManager();
      if (env != null)
      {
         // createPathing is likewise called from the constructor; without a resource manager both
         // pathing and pathWalker stay null.
         pathing = createPathing(env);
         pathing.refresh();
         pathWalker = new PathWalker(this);
      }
      setMode(0);
   }

   protected void followPath(final ContextualAction manager, final IntPairSet occupied)
   {
      manager.dispatch(occupied, this.getWorld());
      // Releases the walker's held slot once the manager has dispatched against the world; this
      // needs pathWalker, which exists only when pathing was created.
      pathWalker.clearPath();
   }

   /**
    * Group 3 bit 16 marks the pause and resumeLevel clears it; the count is not lowered on resume,
    * so it totals pauses since the last resetState.
    */
   public final void pauseLevel()
   {
      setAt(3, 16);
      this.pauseCount++;
      onLevelPaused();
   }

   @Override
   public boolean isPersistent()
   {
      // Persistent only while the superclass allows it and no state has been entered since the
      // last reset.
      boolean persist = super.isPersistent();
      if (persist)
         persist = !this.hasLastState();
      return persist;
   }

   public final void replaceChildAt(final int index, final SceneNode newNode)
   {
      attachChildTo(childAt(index), newNode);
   }

   public void attachChildTo(final SceneNode oldNode, final SceneNode newNode)
   {
      oldNode.addChild2(newNode);
      newNode.setSceneRecursive(this);
   }

   public final void removeChild(final SceneNode parent, final int index)
   {
      // The parent's flag 16 selects the detach mode; the same flag is passed along in
      // evaluateConditions.
      removeChildAt(parent, index, parent.containsAny(16));
   }

   public void removeChildAt(final SceneNode parent, final int index, final boolean detachOptimized)
   {
      // The detached node is unlinked from this scene and handed to the game context's bucket.
      SceneNode detached = parent.detachChild(index, detachOptimized);
      detached.setSceneRecursive(null);
      getGameContext().addToBucket(detached);
   }

   public final void removeChildRelative(final SceneNode parent, final SceneNode child)
   {
      removeChild(parent, parent.indexOfChild(child));
   }

   public final void resumeLevel()
   {
      clearAt(3, 16);
      onLevelResumed();
   }

   @Override
   public void resetState()
   {
      super.resetState();

      // Clears the group 1 bit that onIntValue sets on the first positive frame delta.
      this.clearAt(1, 2);

      if (scoreBuffer != null)
         ArrayOps.fillInts(scoreBuffer, 0, 0, scoreBuffer.length);
      this.totalScore = 0;
      if (progress != null)
         progress.clearEntries();
      lastState = -1;
      this.pauseCount = 0;
      // 160 is 128 plus 32, so this clears the bits set by tryEnterState and failLevel, letting
      // ensureFailed fail the level again.
      clearAt(3, 160);
   }

   protected void setLevelName(String name)
   {
      this.levelName = name;
   }

   @Override
   public void save()
   {
      this.getWorld().onInit(this);
   }

   void setStatsSink(final AnalyticsSession sink)
   {
      this.statsSink = sink;
   }

   public void setCounter(final int index, final int value)
   {
      counters[index] = value;
   }

   /**
    * Only a mode change accepted by setMode sets group 3 bit 128, records lastState and runs
    * onStateEntered; a refused change returns false and touches none of them.
    */
   protected final boolean tryEnterState(final int state)
   {
      if (setMode(state))
      {
         setAt(3, 128);
         lastState = state;
         onStateEntered(state);
         return true;
      }
      return false;
   }

   @Override
   protected int initialSize()
   {
      return 5;
   }

   public final void startLevel()
   {
      // Steps run in this order: build the world, count the play (which reads the built world),
      // return to the start state, set bit 8, then notify the callback.
      initialize2();
      recordLevelPlayed();
      setMode(getStartState());
      setAt(3, 8);
      if (hasCallback())
         callback.onEnter(this);
   }

   public final void setPathIndex(final int marker)
   {
      // Does nothing when pathing was never created.
      SpriteManager env = pathing;
      if (env != null)
         env.stopSlot(marker);
   }

   public final void failLevel()
   {
      setAt(3, 32);
      onFinish();
      if (hasCallback())
      {
         callback.onLeave(this);
      }
   }

   public void addListener(final ItemListener listener)
   {
      // Duplicate registrations are ignored, so each listener is notified once per state entry.
      if (!listeners.contains(listener))
         listeners.add(listener);
   }

   public void removeListener(final ItemListener listener)
   {
      listeners.remove(listener);
   }

   public void resumePathing()
   {
      // Resumes only when pathing exists, its priority is not -1 and the walker is idle; the move
      // is infinite, so it stays busy until its slot is released.
      if (pathing != null && pathing.priority != -1 && !pathWalker.isPathBusy())
      {
         pathWalker.moveToPoint(3, pathing.priority, 2, true, null);
      }
   }

   public final void addScoreAt(final int index, final int value)
   {
      scoreBuffer[index] += value;
   }

   public final void decrementCounter(final int index)
   {
      // Stops at zero: a counter of 0 stays 0.
      int remainder = this.getCounter(index);
      if (remainder > 0)
      {
         setCounter(index, --remainder);
      }
   }

   protected void reportScore(final int state, final int score)
   {
      // Needs a sink, which onStateEntered checks before calling; the label joins level name and
      // state name, for example "Initial STATE_ACTIVE".
      statsSink.trackEvent("Game", "Score", levelName + " " + stateName(state), score);
   }

   protected void onScoresComputed(final int[] scores)
   {
      // default does nothing
   }

   protected void computeScore()
   {
      if (scoreBuffer != null)
      {
         // Slot 0 is left out of the clearing, so what addScoreAt put there survives, and
         // onScoresComputed can refill the rest before the sum. With the default buffer size of 1
         // nothing is cleared and totalScore equals slot 0.
         ArrayOps.fillInts(scoreBuffer, 0, 1, scoreBuffer.length - 1);
         onScoresComputed(scoreBuffer);
         totalScore = ArrayOps.sumInts(scoreBuffer, 0, scoreBuffer.length);
      }
   }

   protected abstract ContextualAction createPathing(final SoundMixer env);
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      if (statsSink != null)
      {
         // Group 4 bit 2 enables the destroy event, logged with the current mode's name and the
         // elapsed time.
         if (containsAnyAt(4, 2))
         {
            statsSink.trackEvent("Game", stateName(getMode()) + "-DESTROYED",
                  levelName, getElapsed());
         }
      }
      this.clearAt(1, 2);
   }

   public final void ensureFailed()
   {
      // Fails only while group 3 bit 32 is unset, so repeated calls notify the callback once per
      // reset.
      if (!containsAnyAt(3, 32))
         failLevel();
   }

   public int evaluateConditions(final int instr, final IntPairSet occupied, final ObjectBlockList inBuffer)
   {
      final SceneNode group = this.childAt(instr);
      // Hands the children of child group instr, with that group's flag 16, to
      // PairSupport.collectContained, which fills inBuffer from occupied.
      return PairSupport.collectContained(group.getChildren(), 
              group.containsAny(16), occupied, inBuffer);
   }

   public void clearAutoStart(final ResourceBank root)
   {
      this.clearAt(3, 256);
   }

   public boolean isRetryAllowed()
   {
      return false;
   }

   public final PathWalker getPathWalker()
   {
      return pathWalker;
   }

   public final int getFrameMs()
   {
      return this.frameMs;
   }

   public final long getElapsedTime()
   {
      return getElapsedMillis();
   }

   public final GameLevel2 getWorld()
   {
      return world;
   }
   
   public final ContextualAction getPathing()
   {
      return pathing;
   }
   
   public final int getCounter(final int index)
   {
      return counters[index];
   }

   public final int getPauseCount()
   {
      return this.pauseCount;
   }

   public int getBufferSize()
   {
      return 1;
   }

   public final Quota getConfig()
   {
      return this.levelSet;
   }

   public int getStageIndex()
   {
      final GameLevel2 proxy = this.world;
      // Only a GradedLevel world maps the total score to a grade; any other world gives -1.
      if (proxy instanceof GradedLevel)
         return ((GradedLevel) proxy).gradeForScore(this.getTotalScore());
      return -1;
   }

   /**
    * Number of stages of the level's built world; 0 until startLevel builds it.
    */
   public final int getStageCount()
   {
      return getChildrenCount();
   }

   public final int getLastState()
   {
      return this.lastState;
   }

   public final int getScoreAt(final int index)
   {
      return scoreBuffer[index];
   }

   public final int getTotalScore()
   {
      return totalScore;
   }

   protected int getStartState()
   {
      return 2;
   }

   protected String stateName(final int state)
   {
      switch (state)
      {
         case 0:
            return "STATE_IDLE";
         case 2:
            return "STATE_ACTIVE";
         case 5:
            return "STATE_FAILED";
         case 6:
            return "STATE_COMPLETED";
         default:
            break;
      }
      return "Unknown";
   }

   public final LevelProgress getProgress()
   {
      return progress;
   }

   public final Choice getCallback()
   {
      return callback;
   }

   public final boolean hasLastState()
   {
      return lastState != -1;
   }

   public void onStateReset()
   {
      // default does nothing
   }

   public boolean isLevelOngoing()
   {
      // State 6 is the one named STATE_COMPLETED; a level that has entered no state (-1) counts as
      // ongoing.
      return getLastState() != 6;
   }

   protected boolean isFinalStage()
   {
      final GameLevel2 stage = this.world;
      if (stage != null)
      {
         int total = stage.getCount();
         // A world with no stages counts as final; otherwise the grade must be the last index,
         // such as grade 2 of 3 stages. A non-graded world gives -1, so it is final only when
         // empty.
         return total == 0 || getStageIndex() == total - 1;
      }

      return false;
   }

   public final boolean hasCallback()
   {
      return getCallback() != null;
   }

   protected void onLevelPaused()
   {
      // DEFAULT
   }

   protected void onStateEntered(final int state)
   {
      // compute score
      computeScore();
      if (statsSink != null)
      {
         // log for analytics
         if (containsAnyAt(4, 4))
         {
            // A score is reported only with a sink, group 4 bit 4 set and no callback.
            if (!hasCallback())
               reportScore(state, this.getTotalScore());
         }
      }

      // Listeners run in registration order after the score is computed, so they can read
      // getTotalScore.
      final int length = listeners.size();
      for (int i = 0; i < length; i++)
      {
         final ItemListener listener = (ItemListener) listeners
               .get(i);
         listener.onItemChanged(this, state);
      }
   }

   protected void onLevelResumed()
   {
      // default does nothing
   }

   protected void recordLevelPlayed()
   {
      // Counts a play only when not activated and a progress scheme exists, incrementing
      // NUM_GAME_WORLDS_PLAYED in its store.
      if (!isActivated() && progress != null)
      {
         PropertyBag settings = progress.getStore();
         settings.incrementInt("NUM_GAME_WORLDS_PLAYED");
      }
   }

   protected void onFinish()
   {
      // do nothing
   }

   @Override
   public void onIntValue(final int value)
   {
      // The first positive frame delta sets bit 2 of group 1. resetState and onDestroy clear it
      // again.
      if (value > 0)
      {
         WordFlags flags = this;
         if (!flags.containsAnyAt(1, 2))
         {
            flags.setAt(1, 2);
         }
      }
      super.onIntValue(value);
   }

   @Override
   protected void onModeChanged(final int next, final int prev)
   {
      super.onModeChanged(next, prev);
      // Leaving mode 0 is not logged; other departures log the previous mode's name and elapsed
      // time when group 4 bit 1 is set.
      if (prev != 0)
      {
         if (statsSink != null)
         {
            if (containsAnyAt(4, 1))
            {
               statsSink.trackEvent("Game", stateName(prev), levelName, getElapsed());
            }
         }
      }
   }

   public void checkAutoStart(final ResourceBank root, final SoundMixer env, final IntPairSet occupied)
   {
      // Follows the path only when not activated and a mixer is given that has active entries and
      // none paused; group 3 bit 256 is set either way, and clearAutoStart clears it.
      if (!this.isActivated() && env != null && env.getActiveCount() > 0 && !env.isAnyPaused())
         followPath(this.pathing, occupied);
      this.setAt(3, 256);
   }
}
