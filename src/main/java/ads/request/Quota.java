package ads.request;

public class Quota
{
  private int counter, current;
  private boolean flagA, flagB;
  private final int limit;

  public Quota(int limit, int current, int active)
  {
    this.limit = limit;
    this.current = current;
    // The active count is kept as the counter; both flags start false until setFlags.
    this.setCounter(active);
  }

  public final int getCurrent()
  {
    return(current);
  }

  public void setFlags(boolean a, boolean b)
  {
    flagA = a;
    flagB = b;
  }

  /**
   * The second flag, which GameManager.buildRound takes from the engine's shouldSkipSplash: the
   * confirm dialogs then add their stats line.
   */
  public final boolean isStatsMode()
  {
    return flagB;
  }

  void setCounter(int value)
  {
    counter = value;
  }
}
