/*
 * Holds the app_set_id feature at version 1 and an array that lists it.
 */
package appset;

import com.google.android.gms.common.Feature;

public final class AppSetConstants {
    public static final Feature[] FEATURES;
    public static final Feature APP_SET_ID_FEATURE = new Feature("app_set_id", 1L);

    static {
        // Static parts run in source order, so this block sees the feature already built and the
        // array never holds null.
        FEATURES = new Feature[]{APP_SET_ID_FEATURE};
    }
}
