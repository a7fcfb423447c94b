/*
 * Gates ad requests by ad type and click regions. A rule is applicable only when the request's
 * type is in its data and a criterion region hits the request's rectangle. An applicable rule
 * defers to accepts, and any other rule passes. allMatch requires every rule in a list to pass,
 * and applyAll lets each rule update itself with the chosen entry afterwards.
 */
package ads.placement;

import ads.collections.IntPairSet;
import ads.collections.PairSupport;
import ads.config.ClickRegion;
import ads.util.ObjectBlockList;

public abstract class AdRule {
    private final PlacementManager manager;
    private final IntPairSet data;
    private final ObjectBlockList criteria;

    public AdRule(PlacementManager manager, IntPairSet data, ClickRegion[] criteria) {
        this.manager = manager;
        this.data = data;

        // A null array gives an empty criteria list.
        if (criteria == null) {
            this.criteria = new ObjectBlockList(0, 8, ClickRegion.getFactory());
        } else {
            this.criteria = new ObjectBlockList(criteria.length, 8, ClickRegion.getFactory());
            this.criteria.addAll(criteria);
        }
    }

    public static boolean allMatch(ObjectBlockList rules, AdRequest info, AdPlacement placement) {
        for (int i = 0, size = rules.size(); i < size; i++) {
            if (!((AdRule) rules.get(i)).matches(info, placement)) {
                return false;
            }
        }

        return true;
    }

    public static void applyAll(ObjectBlockList rules, AdRequest info, AdEntry request) {
        for (int i = 0, size = rules.size(); i < size; i++) {
            ((AdRule) rules.get(i)).apply(info, request);
        }
    }

    public void addCriterion(ClickRegion criterion) {
        criteria.add(criterion);
    }

    public final void addCriteria(ClickRegion[] newCriteria) {
        for (int i = 0; i < newCriteria.length; i++) {
            addCriterion(newCriteria[i]);
        }
    }

    public final boolean contains(int x, int y) {
        // Exact (x, y) pair lookup, unlike the rectangle hit test in matchesCriteria.
        return PairSupport.indexOfMatch(criteria, true, x, y) != -1;
    }

    protected final PlacementManager getManager() {
        return manager;
    }

    public final int count() {
        return criteria.size();
    }

    public boolean matches(AdRequest info, AdPlacement placement) {
        // A rule that does not apply never blocks a request.
        return isApplicable(info) ? accepts(info, placement) : true;
    }

    protected final boolean hasData(AdRequest info) {
        // Data is keyed as (adType, 0) pairs.
        return data.contains(info.adType, 0);
    }

    protected final boolean isApplicable(AdRequest info) {
        return hasData(info) && matchesCriteria(info);
    }

    protected final boolean matchesCriteria(AdRequest info) {
        return ClickRegion.anyHit(criteria, info.x, info.y, info.width, info.height);
    }

    protected boolean accepts(AdRequest info, AdPlacement placement) {
        return true;
    }

    public void apply(AdRequest info, AdEntry request) {
    }

}
