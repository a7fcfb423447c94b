/*
 * Limits how many requests in a row get an ad and forces a run of empty results before more. It
 * applies only to one ad type at one exact click point.
 */
package ads.placement;

import ads.collections.IntPairSet;
import ads.config.ClickRegion;

public class FrequencyCapRule extends AdRule {
    private final int maxCount;
    private final int minCount;

    private int shownCount;
    private int consecutiveCount;

    public FrequencyCapRule(PlacementManager manager, int adType, int x, int y, int maxCount, int minCount) {
        super(manager, IntPairSet.singleton(adType, 0), new ClickRegion[]{new ClickRegion(x, y)});

        this.maxCount = maxCount;
        this.minCount = minCount;
    }

    @Override
    protected boolean accepts(AdRequest info, AdPlacement placement) {
        // With max 2 and min 3: two filled requests make shownCount 2 and block the third. Each
        // empty result resets shownCount and counts up, so requests pass again once three in a row
        // were empty.
        if (consecutiveCount > 0) {
            return consecutiveCount >= minCount;
        }

        return shownCount < maxCount;
    }

    @Override
    public void apply(AdRequest info, AdEntry request) {
        if (isApplicable(info)) {
            if (request == null) {
                shownCount = 0;
                ++consecutiveCount;
            } else {
                consecutiveCount = 0;
                ++shownCount;
            }
        }
    }

}
