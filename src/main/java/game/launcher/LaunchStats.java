/*
 * Collects launcher-level metrics. Ammo loads and the manual camera scroll and zoom flags
 * accumulate during play and are reset by clearEntries. recordGameEnd walks the counted entries to
 * report deaths, per-entry launches and hits, then level totals and the launcher's ammo type
 * count.
 */
package game.launcher;

import ads.collections.IntPairSet;
import ads.collections.PairSupport;
import ads.request.AdAttempt;
import ads.request.CountedItem;
import ads.request.GameLevel;
import ads.request.LevelListener;
import ads.request.LevelProgress;
import ads.request.MapTile;
import ads.request.SampleStats;
import app.property.PropertyBag;

/**
 * Gathers metrics for launcher levels
 */
public class LaunchStats extends LevelProgress {
  public static final String LAUNCHES_KEY = lastLevelKey("NUM_LAUNCHES");
  public static final String LAUNCH_ACTIVITY_KEY = lastLevelKey("NUM_LAUNCH_ACTIVITY_COMPLETED");
  public static final String AMMO_LOADS_MANUAL_KEY = lastLevelKey("NUM_AMMO_LOADS_MANUAL");

  private int ammoLoads;
  private boolean cameraScrolled;
  private boolean cameraZoomed;

  public LaunchStats(PropertyBag bag) {
    super(bag, 32);
  }

  @Override
  public void clearEntries() {
    super.clearEntries();
    ammoLoads = 0;
    cameraScrolled = false;
    cameraZoomed = false;
  }

  @Override
  public void recordGameEnd(GameLevel level, SampleStats stats, SampleStats secondStats, final AdAttempt[] attempts,
      final LevelListener[] listeners) {
    super.recordGameEnd(level, stats, secondStats, attempts, listeners);
    // The level must be a TowerBase, both for this cast and for getFirstLauncher below.
    TowerBase tower = (TowerBase) level;
    final int count = entryCount();
    int totalLaunches = 0;

    for (int i = 0;i < count;++i) {
      CountedItem item = getEntry(i);
      MapTile entry = item.getWrappedItem();
      int num = item.getCount();

      if (num > 0) {
        reportOutcomeFor(entry, "NUM_DEAD", num, attempts, listeners);
      }

      // Only CounterEntity entries carry shot counts. An entry that fired no shots reports no
      // launches and no hits, and stores no level ints.
      if (item instanceof CounterEntity) {
        CounterEntity counter = (CounterEntity) item;
        num = counter.getShotsFired();

        if (num > 0) {
          reportOutcomeFor(entry, "NUM_LAUNCHES", num, attempts, listeners);
          reportOutcome(keyForLevel("NUM_LAUNCHES", entry), num, -1, attempts, listeners);
          int activity = counter.getShotsHit();

          if (activity > 0) {
            reportOutcomeFor(entry, "NUM_LAUNCH_ACTIVITY_COMPLETED", activity, attempts, listeners);
          }

          // Both level ints are stored once the entry has fired, even when activity is 0.
          storeLevelInt(entry, LAUNCHES_KEY, num);
          storeLevelInt(entry, LAUNCH_ACTIVITY_KEY, activity);
          // totalLaunches sums fired shots over the counter entries: counters that fired 3 and 5
          // report 8, and a level without them reports 0.
          totalLaunches += num;
        }
      }
    }

    reportOutcome("NUM_LAUNCHES", totalLaunches, -1, attempts, listeners);
    reportOutcome("NUM_AMMO_LOADS_MANUAL", ammoLoads, -1, attempts, listeners);
    // Manual ammo loads count toward the completed variant only when the level's last state is 6;
    // any other state reports 0.
    reportOutcome("NUM_AMMO_LOADS_MANUAL_LEVEL_COMPLETED",
        (level.getLastState() == 6) ? ammoLoads : 0, -1, attempts,
        listeners);
    reportOutcome("NUM_LEVELS_CAMERA_SCROLLS_MANUAL", cameraScrolled ? 1 : 0, -1, attempts, listeners);
    reportOutcome("NUM_LEVELS_CAMERA_ZOOMS_MANUAL", cameraZoomed ? 1 : 0, -1, attempts, listeners);

    AmmoLauncher launcher = tower.getFirstLauncher();

    if (launcher != null) {
      IntPairSet range = launcher.getLaunchTypes();

      if (range != null) {
        // The launcher's type range is reduced to a counted set and its size is passed on; a null
        // launcher or a null range skips this step.
        storeIfBetter("AMMO_TYPES_PER_LEVEL_MAX", PairSupport.toCountedSet(range).size());
      }
    }
  }

  public void incrementAmmoLoads() {
    ammoLoads++;
  }

  public void setCameraScrolled(boolean cameraScrolled) {
    this.cameraScrolled = cameraScrolled;
  }

  public void setCameraZoomed(boolean cameraZoomed) {
    this.cameraZoomed = cameraZoomed;
  }
}
