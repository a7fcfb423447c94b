/*
 * Tracks a life count and the time of the last award in a bound PropertyBag, kept between 0 and
 * the cap given as the constructor's second argument. bindStore must come first, since every other
 * method reads the bag; it seeds an empty bag with the starting lives or else awards the lives
 * owed since the stored time. Below the cap, a timer grants one life per whole interval whenever
 * awardLives runs, which onIntValue triggers. Long.MIN_VALUE stored as the time means no timer
 * runs.
 */
package ads.request;

import ads.sort.IntListener;
import app.math.MathUtil;
import app.property.PropertyBag;

public class LifeBank implements IntListener
{
  private PropertyBag store;
  private boolean dirty;
  private final int maxLives, maxLivesCap;
  private final long awardInterval;


  public LifeBank(int maxLives, int regenRate, int awardInterval)
  {
    super();
    this.maxLives = maxLives;
    this.maxLivesCap = regenRate;
    this.awardInterval = awardInterval;
  }

  private void awardLives()
  {
    // if time diff indicates that a life should be awarded, award it now...

    long ptime = store.getLong("LM_PREVIOUS_AWARD_TIME");

    // A stopped timer, stored when the bank is full or newly seeded, awards nothing.
    if (ptime != Long.MIN_VALUE)
    {
      long curr = System.currentTimeMillis();
      long amount = (curr - ptime);

      if (amount >= awardInterval)
      {
        // Whole intervals are awarded: with an interval of 60000 and 150000 ms elapsed, two lives
        // are added, and the timestamp moves to now; filling the bank then clears it.
        store.setLong("LM_PREVIOUS_AWARD_TIME", curr);
        this.addLives((int)(amount / awardInterval));
      }
    }
  }

  public final void refillLives()
  {
    this.addLives(1);
  }

  protected final void addLives(int numLives)
  {
    int previous = store.getInt("LM_NUM_LIVES");
    int lives = previous;

    lives += numLives;
    // Example: 2 lives plus -3 clamps to 0; with a cap of 5, 4 lives plus 3 clamps to 5.
    lives = MathUtil.clampInt(lives, 0, maxLivesCap);

    if (lives != previous)
    {
      store.setInt("LM_NUM_LIVES", lives);

      if (lives < maxLivesCap)
      {
        // Starts the timer only when it was stopped or the bank was full, so a running countdown
        // keeps its start time.
        if ((store.getLong("LM_PREVIOUS_AWARD_TIME") == Long.MIN_VALUE) || (previous == maxLivesCap))
        {
          store.setLong("LM_PREVIOUS_AWARD_TIME", System.currentTimeMillis());
        }
      }
      else
      {
        store.setLong("LM_PREVIOUS_AWARD_TIME", Long.MIN_VALUE);
      }
    }

    this.setDirty(false);
  }

  public final boolean isDirty()
  {
    return(dirty);
  }

  public int timeUntilAward()
  {
    long ptime = store.getLong("LM_PREVIOUS_AWARD_TIME");

    // Integer.MIN_VALUE tells callers that no award is pending.
    if (ptime == Long.MIN_VALUE)
    {
      return(Integer.MIN_VALUE);
    }

    // Example: an interval of 60000 with the last award 45000 ms ago gives 15000; an overdue award
    // gives 0.
    ptime += awardInterval;
    return(Math.max(0, (int)(ptime - (System.currentTimeMillis()))));
  }

  public final int getLives()
  {
    return(store.getInt("LM_NUM_LIVES"));
  }

  public final int getMaxLives()
  {
    return(maxLivesCap);
  }

  public final int getMinLives()
  {
    return(0);
  }

  public final void loseLife()
  {
    // Set after addLives, because addLives clears the flag.
    this.addLives(-1);
    this.setDirty(true);
  }

  public final boolean fillToMax()
  {
    // A bank already at or above the cap adds nothing and returns false.
    int dx = maxLivesCap - this.getLives();

    if (dx > 0)
    {
      this.addLives(dx);
      return(true);
    }

    return(false);
  }

  public void setDirty(boolean value)
  {
    dirty = value;
  }

  void bindStore(PropertyBag value)
  {
    store = value;
    int value2 = store.getIntOr("LM_NUM_LIVES", -1);

    if (value2 == -1)
    {
      store.setInt("LM_NUM_LIVES", maxLives);
      store.setLong("LM_PREVIOUS_AWARD_TIME", Long.MIN_VALUE);
    }
    else
    {
      this.awardLives();
    }
  }

  @Override public void onIntValue(int valueRq)
  {
    this.awardLives();
  }
}
