/*
 * Sink that tallies GameLevel2 values: their count, summed getCount weights and locked levels,
 * and, for graded levels whose grade is not -1, the summed grade plus one and best scores; other
 * values are ignored, and offer always returns 0.
 */
package ads.request;

import ads.sort.Sink;

public class SampleStats extends Sink
{
  public int sumWeight;
  public int sumRows;
  public int sumSpan;
  public int count;
  public int countWithFlag;
  public final String label;

  public SampleStats(String label)
  {
    this.label = label;
  }

  @Override public int offer(Object value)
  {
    if (value instanceof GameLevel2)
    {
      this.accumulate((GameLevel2)value);
    }

    return(0);
  }

  public void accumulate(GameLevel2 state)
  {
    if (state instanceof GradedLevel)
    {
      GradedLevel srd = (GradedLevel)state;
      int grade = srd.getGrade();

      if (grade != -1)
      {
        this.sumSpan += (grade + 1);
        sumRows += srd.getBestScore();
      }
    }

    sumWeight += state.getCount();
    count++;

    if (state.isLocked())
    {
      countWithFlag++;
    }
  }
}
