package shape;

import ads.util.ObjectBlockList;

/**
 * Helpers for the shape ids of shape holders.
 */
public final class ShapeIdUtil {

    private ShapeIdUtil() {
    }

    /**
     * Adds the shape id of each holder in entities to ids, unless ids already has it; ids keeps its
     * order and grows at the end.
     */
    public static void addShapeIds(ObjectBlockList entities, ObjectBlockList ids) {
        int count = entities.size();
        for (int i = 0; i < count; i++) {
            String id = ((ShapeHolder) entities.get(i)).getShapeId();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
    }
}
