/*
 * Holds one eagerly created InstanceHolder, returned by getInstance.
 */
package holder;

public class InstanceHolder extends TransformState {

    private static InstanceHolder instance = new InstanceHolder();

    public static InstanceHolder getInstance() {
        return instance;
    }

};
