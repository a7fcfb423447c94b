package ads.util;

/**
 * The factory that lists use when none is given: it creates plain Object arrays.
 */
public class DefaultArrayFactory implements ArrayFactory {
    private static final DefaultArrayFactory INSTANCE = new DefaultArrayFactory();

    public static DefaultArrayFactory instance() {
        return INSTANCE;
    }

    @Override
    public Object[] newArray(int length) {
        return new Object[length];
    }
}
