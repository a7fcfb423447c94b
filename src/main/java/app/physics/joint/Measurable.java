package app.physics.joint;

/**
 * Something that has a value.
 */

public interface Measurable {
    /** The value of this quantity. */
    float getValue();
}
