package x6;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AdMob SDK's request configuration (named x6.s_2 by its callers), which no
 * package registry serves: the ids of the devices that get test adverts.
 */
public final class s_2 {

    private final List<String> testDeviceIds;

    s_2(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    /** Builds a request configuration. */
    public static final class a_2 {

        private final List<String> testDeviceIds = new ArrayList<>();

        public a_2 setTestDeviceIds(List<String> ids) {
            testDeviceIds.clear();
            testDeviceIds.addAll(ids);
            return this;
        }

        public s_2 build() {
            return new s_2(new ArrayList<>(testDeviceIds));
        }
    }
}
