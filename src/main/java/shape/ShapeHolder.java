package shape;

/**
 * An object that names the shape it is drawn with.
 */
public interface ShapeHolder {

    /**
     * The shape's id, or null when the object names none.
     */
    String getShapeId();
}
