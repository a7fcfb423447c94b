package x6;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AdMob SDK's ad request (named x6.f_2 by its callers), which no package
 * registry serves. It carries the network extras the game adds, such as "npa" for
 * non-personalized ads; the stand-in adverts are served without a network, so nothing reads them.
 */
public final class f_2 {

    private final Map<String, Bundle> networkExtras;

    f_2(Map<String, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** Builds an ad request. */
    public static final class a_2 {

        private final Map<String, Bundle> networkExtras = new HashMap<>();

        /** Adds the extras for the mediation adapter of the given class. */
        public a_2 addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass.getName(), extras);
            return this;
        }

        public f_2 build() {
            return new f_2(new HashMap<>(networkExtras));
        }
    }
}
