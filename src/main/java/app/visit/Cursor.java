package app.visit;

/**
 * A cursor points to a specific location within a dynamic tree structure.
 */
public interface Cursor extends Context2 {

    /**
     * The number of children of the current point.
     */
    int childCount();

    /**
     * Descends the specified child index. Call {@link #ascend()}
     * to undo the descent.
     * @param childIndex Index of the child element to descend.
     */
    void descend(int childIndex);

    /**
     * Ascends to the parent of the current object.
     */
    void ascend();

}
