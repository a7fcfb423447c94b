/*
 * Ties a track group to a LaunchCountFilter and picks, from a list of such items, the one whose
 * filter contains a result's pair and whose stage equals a required launch count. findMatch tries
 * the quota's current value first and then -1 as a fallback. compareTo orders items by filter
 * stage. The shared ARRAY_CREATOR lets an ObjectBlockList allocate BidItem arrays, so lists passed
 * to findMatch are expected to hold only BidItems.
 */
package ads.auction;

import ads.item.ImageFragment;
import ads.item.TrackGroup;
import ads.request.Quota;
import ads.sort.ComparisonUtil;
import ads.sort.Orderable;
import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;
import game.launcher.LaunchCountFilter;
import game.launcher.ScalableBody;

public class BidItem extends TrackGroup implements Orderable {
    private static final ArrayFactory ARRAY_CREATOR = new ArrayFactory() {
        @Override
        public Object[] newArray(int capacity) {
            return new BidItem[capacity];
        }
    };

    private final LaunchCountFilter item;

    public BidItem(int groupId, int attributeId, String label, ImageFragment icon, LaunchCountFilter item) {
        super(groupId, attributeId, label, icon);
        this.item = item;
    }

    /**
     * Makes two linear passes and returns the first hit, or null if neither pass finds one. For
     * example, with current value 3 and entries at stages 5 and -1 that both contain the pair,
     * pass one finds nothing and pass two returns the -1 entry.
     */
    public static BidItem findMatch(ObjectBlockList values, ScalableBody result, Quota shape) {
        int count = values.size();

        int i = 0;
        while (i < count) {
            BidItem value = (BidItem) values.get(i);

            if (value.matches(result, shape.getCurrent())) {
                return value;
            } else {
                ++i;
            }
        }

        // Fall back to an entry that requires a launch count of -1
        i = 0;
        while (i < count) {
            BidItem v = (BidItem) values.get(i);

            if (v.matches(result, -1)) {
                return v;
            } else {
                ++i;
            }
        }

        return null;
    }

    public static final ArrayFactory getArrayCreator() {
        return ARRAY_CREATOR;
    }

    @Override
    public int compareTo(Object item) {
        // The other item's stage comes first and this one's second, which reverses the order
        // compareInt would give with the arguments the other way round.
        return ComparisonUtil.compareInt(((BidItem) item).item.getStage(), this.item.getStage());
    }

    public final LaunchCountFilter getItem() {
        return item;
    }

    public boolean matches(ScalableBody result, int shape) {
        // Both the value range and the exact stage must agree.
        return item.containsValue(result.first(), result.second()) && shape == item.getStage();
    }

}
