package numeric;

/**
 * A comparison margin: two values closer than epsilon count as equal.
 */
public final class Tolerance {

    public final float epsilon;

    public Tolerance(float epsilon) {
        this.epsilon = epsilon;
    }
}
