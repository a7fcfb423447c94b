/*
 * Sends analytics calls to Firebase Analytics. sendEvent packs category, action, label and value
 * into a Bundle and logs it as one event named "logEvent". sendScreen first sets the held
 * activity's current screen, then logs a "logPageView" event that carries the screen name as its
 * label.
 */
package app.analytics;

import app.resource.ResourceBank;
import app.analytics2.AnalyticsSession;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker extends AnalyticsSession {

    private final FirebaseAnalytics analytics;
    private final Activity activity;

    public FirebaseTracker(ResourceBank res, Activity activity) {
        super(res);
        this.activity = activity;
        this.analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void sendEvent(String category, String action, String label, int value) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        params.putInt("value", value);
        analytics.logEvent("logEvent", params);
    }

    @Override
    public void sendScreen(String name) {
        // The screen class reported here is this tracker's own simple class name, not the
        // activity's.
        analytics.setCurrentScreen(activity, name, getClass().getSimpleName());
        Bundle params = new Bundle();
        params.putString("label", name);
        analytics.logEvent("logPageView", params);
    }

}
