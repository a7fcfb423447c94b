/*
 * Static setup shared by game modes. Loading the class sets the planar physics flag and level
 * defaults. prepare runs the base preparation, then registers a SceneFactory loader on the
 * engine's task queue. The factory methods build an ad group guarded by two rules with an optional
 * placement, and the mode's ShopCatalog.
 */
package app.scene3;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.placement.AdGroup;
import ads.placement.AdPlacement;
import ads.placement.FrequencyCapRule;
import ads.trajectory.LevelSetThresholdCondition;
import game.launcher.Level;
import app.effects.PhysicsActor;
import app.resource.ResourceBank;
import app.scene2.BaseLayer;
import app.scene2.TrackHelper;
import app.scenes.SceneFactory;
import app.store.StoreCatalog;

public abstract class GameModeBase extends TrackHelper {
   public static final IntPairSet primarySet = new IntPairSet(
            new int[] {1612, 0});
   public static final IntPairSet extendedSet = new IntPairSet(new int[] {1612, 0,
            1610, 0});

   static {
      PhysicsActor.setPlanarFlag(true);
      Level.initDefaults();
   }

   public static void prepare(AppEngine owner) {
      TrackHelper.prepare(owner);

      ResourceBank queue = owner.getTaskQueue();
      SceneFactory factory = new SceneFactory(queue);

      queue.addLoader(factory);
   }

   public static AdGroup createAdGroup(AppEngine owner, IntPairSet bit) {
      AdGroup group = new BaseLayer(owner);
      // The level-set threshold rule is given 3; both rules are added before the placement.
      LevelSetThresholdCondition requirement = new LevelSetThresholdCondition(group, 3);

      group.addRule(requirement);

      FrequencyCapRule fcr = new FrequencyCapRule(group, 1612, 556, -2, 1, 4);

      group.addRule(fcr);

      AdPlacement placement = TrackHelper.createPanel(owner, bit);

      // createPanel can return null, in which case the group keeps its rules but has no placement.
      if (placement != null) {
         group.addPlacement(placement);
      }

      return group;
   }

   public static StoreCatalog createShopCatalog(AppEngine owner, String product, int id2) {
      // The -1 is passed as the catalog's subMaxCount.
      return new ShopCatalog(owner, product, -1, id2);
   }
}
