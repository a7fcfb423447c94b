package ads.placement;

import ads.collections.IntPairSet;
import ads.config.ClickRegion;

public class InverseRule extends AdRule {
    private boolean expected = true;

    public InverseRule(PlacementManager manager, IntPairSet data,
                       ClickRegion[] criteria) {
        super(manager, data, criteria);
    }

    @Override
    public boolean matches(AdRequest info, AdPlacement placement) {
        // Requests of uncovered types pass. Covered ones pass when the criteria hit equals
        // expected, which this class never changes from true. accepts is never consulted.
        return !hasData(info) || matchesCriteria(info) == expected;
    }

}
