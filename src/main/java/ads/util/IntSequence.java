package ads.util;

/**
 * A read-only sequence of ints, such as the emitter indices a particle emitter picks from.
 */
public interface IntSequence {
    int size();

    int get(int index);
}
