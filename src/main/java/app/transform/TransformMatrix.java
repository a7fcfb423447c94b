package app.transform;

/**
 * Convenience base class for maintaining transforms based on matrices of any size,
 * it being presumed that individual elements can be queried.
 */
public abstract class TransformMatrix extends Transform {

    /**
     * Direct constructor for use by subclass with size set by each.
     * @param flags the flags that define subclass properties
     */
    public TransformMatrix(int flags) {
        // Bits 0xf and 0x10 are always added to the subclass flags; for example, passing 0x100
        // yields 0x11f.
        super(flags | 0xf | 0x10);
    }

    /**
     * Copy constructor.
     * @param other the object to be copied
     */
    public TransformMatrix(TransformMatrix other) {
        super(other);
    }

    /**
     * Composes with another transform; matrix transforms are composed
     * through their cached form.
     * @param mode the compose mode
     * @param other the transform to compose with
     */
    @Override
    public void composeWith(int mode, Transform other) {
        // When other.kind has bit 0x10, other is composed through its cached form, and skipped
        // entirely when other.flags is 0.
        if ((other.kind & 0x10) != 0) {
            if (other.flags != 0) {
                composeCache(mode, other.cache());
            }
        }
        else {
            super.composeWith(mode, other);
        }
    }

    /**
     * Retrieves a matrix element from the specified position in the
     * this invoking matrix.
     * @param index the position of the element to retrieve.
     * @return the element at position [index]
     */
    public abstract float getElement(int index);

    public void transpose() {
        // Subclasses that support transposition must override this.
        throw new IllegalStateException("TfmMtx. Unsupported operation for class!");
    }

}
