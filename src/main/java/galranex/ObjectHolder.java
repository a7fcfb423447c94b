/*
 * Mutable single-value box; getValue returns null until setValue has been called.
 */
package galranex;

public final class ObjectHolder {
    private Object value;

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }
}
