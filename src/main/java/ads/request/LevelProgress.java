/*
 * Keeps player progress as integer counters in a property store, plus an in-memory list of counted
 * entries searchable by world and level id. Static helpers build store keys by qualifying or
 * joining parts through PropertyUtil. recordGameEnd turns a finished level into store writes: a
 * finish count, the stage id, a result code and optionally a grade total. Through reportOutcome,
 * each write either stores a given value or adds a delta to the stored one.
 */
package ads.request;

import ads.collections.PairArrayFactory;
import ads.collections.PairSupport;
import ads.util.ObjectBlockList;
import app.property.PropertyBag;
import app.property.PropertyUtil;

public class LevelProgress
{
   public static final String RESULT_KEY = lastLevelKey("RESULT");

   private PropertyBag store;
   private ObjectBlockList entries;

   public LevelProgress(final PropertyBag storage, final int initialCapacity)
   {
      this.store = storage;
      // The list grows in blocks of twice the initial capacity, but at least 16.
      this.entries = new ObjectBlockList(initialCapacity, 
         Math.max(initialCapacity * 2, 16), PairArrayFactory.getInstance());
   }
   
   public void addEntry(final CountedItem item)
   {
      entries.add(item);
   }
   
   public static String combineKey(final String prefix, final String key)
   {
      return PropertyUtil.qualify(prefix, key);
   }
   
   public static String lastLevelKey(String subKey)
   {
      return PropertyUtil.joinKey(subKey, "LAST_LEVEL");
   }
   
   public static String keyForWorld(String key, final MapTile world)
   {
      return combineKey(key, world.getLabel());
   }

   public static String keyForLevel(String key, final MapTile level)
   {
      return combineKey(key, level.getTag());
   }

   public static String gradesKey(final String worldName)
   {
      return combineKey("NUM_SCORE_GRADES",
            buildKey("LEVELSET", worldName));
   }

   public static String buildKey(final String prefix, final String worldName)
   {
      return PropertyUtil.joinKey(prefix, worldName);
   }
   
   public final int entryCount()
   {
      return entries.size();
   }

   public final int getIntValue(final String couterName)
   {
      // A missing store or key reads as 0.
      if (store == null)
         return 0;
      return store.getIntOr(couterName, 0);
   }

   public final CountedItem getEntry(final int index)
   {
      return (CountedItem) entries.get(index);
   }

   public final CountedItem findEntry(final int worldId, final int levelId)
   {
      int index = PairSupport.indexOfMatch(entries, true, worldId, levelId);
      if (index == -1)
         return null;
      return (CountedItem) entries.get(index);
   }
   
   protected final PropertyBag getStore()
   {
      return store;
   }

   protected final void reportOutcome(final String key, final int delta, int value, 
                                      final AdAttempt[] attempts, final LevelListener[] listeners)
   {
      // -1 asks for the delta to be added to the stored value: stored 4 plus delta 1 stores 5.
      if (value == -1)
         value = getIntValue(key) + delta;

      if (attempts != null && attempts.length > 0)
      {
         AdAttempt head = attempts[0];
      }
      if (store != null)
         storeInt(key, value);
   }
   
   protected void reportOutcomeFor(final MapTile world,
                                   final String id, final int delta,
                                   final AdAttempt[] attempts, final LevelListener[] victories)
   {
      final String key = keyForWorld(id, world);
      reportOutcome(key, delta, -1, attempts, victories);
   }

   public void clearEntries()
   {
      entries.clear();
   }
   
   public void recordGameEnd(final GameLevel game, final SampleStats levelStats, 
                             final SampleStats totalStats, final AdAttempt[] attempts,
                             final LevelListener[] victories)
   {
      final GameLevel2 stage = game.getWorld();
      final int stageId = stage.getId();
      // A stage id equal to 589505315 records nothing.
      if (stageId != 589505315)
      {
         reportOutcome("NUM_GAME_WORLDS_FINISHED", 1, -1, attempts, victories);
         String key;
         storeInt(buildKey("LEVEL", "INTID"), stageId);
         // Result code: 2 for the final stage, checked first, then 1 when the last state entered
         // was 6, else 0.
         if (game.isFinalStage())
         {
            key = RESULT_KEY;
            storeInt(key, 2);
         }
         else if (game.getLastState() == 6)
         {
            key = RESULT_KEY;
            storeInt(key, 1);
         }
         else
         {
            key = RESULT_KEY;
            storeInt(key, 0);
         }
         
         if (levelStats != null)
         {
            // Because totalStats.sumSpan is passed as the value, this delta is used only when that
            // sum is -1.
            int delta = totalStats.sumSpan - levelStats.sumSpan;
            key = gradesKey(levelStats.label);

            reportOutcome(key, delta, totalStats.sumSpan, attempts, victories);
         }
      }
   }
   
   protected final void storeInt(final String key, final int value)
   {
      this.store.setInt(key, value);
   }

   public final void storeIfBetter(String key, final int value)
   {
      // A missing key counts as 0, so a negative first value is not stored.
      final int best = getIntValue(key);
      if (value > best)
         storeInt(key, value);
   }

   protected void storeLevelInt(final MapTile level, String key, final int value)
   {
      // Qualifies the key by the tile's label.
      key = keyForWorld(key, level);
      storeInt(key, value);
   }
}
