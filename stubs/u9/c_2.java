package u9;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK's consent information (named u9.c_2 by its callers), which no
 * package registry serves. No consent service is reachable here, so it answers as that service
 * does with no network: an update fails with an internet error, the status stays unknown and
 * adverts may not be requested on its account. The game's own privacy choice still goes with
 * each ad request.
 */
public final class c_2 {

    public static final int CONSENT_STATUS_UNKNOWN = 0;
    public static final int CONSENT_STATUS_NOT_REQUIRED = 1;
    public static final int CONSENT_STATUS_REQUIRED = 2;
    public static final int CONSENT_STATUS_OBTAINED = 3;

    /** Told that the consent information was updated. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Told that the consent information could not be updated. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(e_2 error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Only a successful update could change it, and none succeeds without a network. */
    private final int consentStatus = CONSENT_STATUS_UNKNOWN;

    c_2() {
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    /** True once the player's consent is obtained or known not to be required. */
    public boolean canRequestAds() {
        return consentStatus == CONSENT_STATUS_NOT_REQUIRED
                || consentStatus == CONSENT_STATUS_OBTAINED;
    }

    /** Asks the consent service for the player's status; the answer comes on the main looper. */
    public void requestConsentInfoUpdate(Activity activity, d_2 parameters,
            OnConsentInfoUpdateSuccessListener onSuccess,
            final OnConsentInfoUpdateFailureListener onFailure) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure.onConsentInfoUpdateFailure(
                        new e_2(e_2.INTERNET_ERROR, "No consent service can be reached"));
            }
        });
    }
}
