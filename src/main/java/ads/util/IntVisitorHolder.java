package ads.util;

/**
 * An object that takes an int value, such as the selected choice of an option row.
 */
public interface IntVisitorHolder {
    void setValue(int value);
}
