/*
 * Ad rule that accepts a request once any level set has graded its level at index threshold. It
 * takes the level manager from the app's controller and rejects when there is none.
 */
package ads.trajectory;

import ads.collections.IntPairSet;
import ads.config.ClickRegion;
import ads.placement.PlacementManager;
import ads.placement.AdPlacement;
import ads.placement.AdRequest;
import ads.placement.AdRule;
import ads.request.LevelGroup;
import ads.request.LevelSetManager;

public class LevelSetThresholdCondition extends AdRule {
    private final int threshold;

    public LevelSetThresholdCondition(PlacementManager menu, int threshold) {
        this(menu, IntPairSet.singleton(-2, -2), -2, -2, threshold);
    }

    /**
     * The single click region is built from adId and state. The short constructor passes -2 for
     * both and for the source pair.
     */
    public LevelSetThresholdCondition(PlacementManager menu, IntPairSet sources, int adId, int state, int threshold) {
        super(menu, sources, new ClickRegion[]{new ClickRegion(adId, state)});

        this.threshold = threshold;
    }

    @Override
    protected boolean accepts(AdRequest target, AdPlacement slot) {
        final GameScreenBase flow = (GameScreenBase)getManager()
                .getAppEngine().getController();
        final LevelSetManager levelGroup = (LevelSetManager) flow.getLevel();
        if (levelGroup == null) {
            return false;
        }

        for (int i = 0, groupCount = levelGroup.getLevelSetCount(); i < groupCount; i++) {
            final LevelGroup worlds = levelGroup.getLevelSet(i);
            final int levelCount = worlds.getLevelCount();

            // With threshold 3, a set needs at least 4 levels and a grade on its fourth level.
            if ((levelCount > threshold) &&
                    (worlds.getLevel(threshold).hasGrade()))
            {
                return true;
            }
        }

        return false;
    }
}
