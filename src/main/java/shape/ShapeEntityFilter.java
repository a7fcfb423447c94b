package shape;

import ads.sort.Filter;

/**
 * Accepts the objects that name a shape: shape holders with a non-null shape id.
 */
public class ShapeEntityFilter extends Filter {

    @Override
    public boolean accepts(Object obj) {
        return (obj instanceof ShapeHolder) && (((ShapeHolder) obj).getShapeId() != null);
    }
}
