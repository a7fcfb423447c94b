package app.transform;

public abstract class MatrixStack {

    private int stackSize, stackTop;
    private Transform[] matrices;

    protected Transform current;

    /**
     * Reinitializes this stack (same depth), and sets the current transform matrix to
     * identity.
     */
    public void reset() {
        // Returns to the bottom entry and resets it; the entries above keep their contents.
        stackTop = 0;
        setCurrent(matrices[0]);
        current.reset();
    }

    /**
     * Retrieves the level of the current transform matrix
     *
     * @return the top of the stack
     */
    public final int getTop() {
        return stackTop;
    }

    public final Transform getCurrent() {
        return current;
    }

    protected abstract Transform createEntry();

    /**
     * Pops the stack and makes the entry below the current transform.
     */
    public void pop() {
        // No bounds check: popping at level 0 throws ArrayIndexOutOfBoundsException.
        int top = --stackTop;
        setCurrent(matrices[top]);
    }

    /**
     * Pushes the stack and applies the previous top transform to the
     * new current transform. When finished with the transform, you would
     * typically call {@code pop}.
     * @return the new transform
     */
    public Transform pushAndGet() {
        push();
        Transform child = current;
        // The entry below the new top is applied to the reused entry, which is not reset first.
        child.applyTransform(matrices[stackTop - 1]);
        return child;
    }

    protected void push() {
        // No bounds check: pushing past depth - 1 throws ArrayIndexOutOfBoundsException.
        int top = ++stackTop;
        setCurrent(matrices[top]);
    }

    protected final void init(int depth) {
        stackSize = depth;
        matrices = new Transform[depth];
        // Every entry is created up front, and current starts at the bottom.
        for (int i = 0; i < depth; ++i) {
            matrices[i] = createEntry();
        }
        setCurrent(matrices[0]);
    }

    protected void setCurrent(Transform tm) {
        // Every change of current goes through here, so subclasses can override it to track moves.
        current = tm;
    }

}
