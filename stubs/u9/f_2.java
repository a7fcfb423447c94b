package u9;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK's entry point (named u9.f_2 by its callers), which no package
 * registry serves. No consent form can be loaded without a network, so asking for one reports
 * an internet error.
 */
public final class f_2 {

    /** Told when the consent form was dismissed, or could not be shown. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(e_2 error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static c_2 consentInformation;

    private f_2() {
    }

    /** The app's one consent information. */
    public static c_2 getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new c_2();
        }
        return consentInformation;
    }

    /** Loads the consent form and shows it if the player must still consent. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            final OnConsentFormDismissedListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(
                        new e_2(e_2.INTERNET_ERROR, "No consent form can be loaded"));
            }
        });
    }
}
