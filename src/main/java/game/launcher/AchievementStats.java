/*
 * Extends the launcher level metrics. After the base game-end report, a level whose current ammo
 * has an indexed filter also reports two NUM_ACHIEVED outcomes. One is keyed by the name the
 * secondary cache holds at the filter's index, the other by the hand's qualified name from that
 * cache.
 */
package game.launcher;

import app.effects.FlockAgent;
import app.property.PropertyBag;
import ads.request.AdAttempt;
import ads.request.GameLevel;
import ads.request.LevelListener;
import ads.request.SampleStats;
import game.cards.HandKeys;
import game.cards.HandRank;

/**
 * Adds achievement stats to launcher level metrics
 */
public class AchievementStats extends LaunchStats {
  public AchievementStats(PropertyBag bag) {
    super(bag);
  }

  public static String qualifiedStat(HandRank hand,
      String format) {
    return HandKeys.decodeResult(ScriptedLevel.getSecondaryCache().nameOf(hand), format);
  }

  @Override
  public void recordGameEnd(GameLevel level, SampleStats stats, SampleStats secondStats, final AdAttempt[] attempts,
      final LevelListener[] listeners) {
    super.recordGameEnd(level, stats, secondStats, attempts, listeners);
    // The level must be an AbstractWeapon; any other GameLevel makes this cast throw
    // ClassCastException.
    AbstractWeapon launcher = (AbstractWeapon) level;

    if (launcher.hasAmmo()) {
      FlockAgent action = launcher.getCurrentAmmo();

      if (action.getFilter().hasIndex()) {
        addAchievementStats(action, attempts, listeners);
      }
    }
  }

  protected void addAchievementStats(final FlockAgent action, final AdAttempt[] attempts,
      final LevelListener[] listeners) {
    HandRank hand = action.getFilter();
    // Each outcome adds a count of 1 and passes the same -1 argument the base class uses for its
    // reports.
    reportOutcome(HandKeys.decodeRank(ScriptedLevel.getSecondaryCache().nameAt(hand.getIndex()),
        "NUM_ACHIEVED"), 1, -1, attempts, listeners);
    reportOutcome(qualifiedStat(hand, "NUM_ACHIEVED"), 1, -1,
        attempts, listeners);
  }
}
