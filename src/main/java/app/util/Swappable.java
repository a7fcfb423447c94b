package app.util;

/**
 * Exchanges two entries by index, so data kept beside sorted keys follows the keys.
 */
public interface Swappable {
    void swap(int a, int b);
}
