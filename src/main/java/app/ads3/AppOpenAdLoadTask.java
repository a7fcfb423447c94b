/*
 * Holds a context, ad unit id, request, orientation and callback so that an app-open ad load can
 * run later on whichever thread executes it. run builds the request and passes all five values to
 * a new cl, then calls its a method.
 */
package app.ads3;

import android.content.Context;

import com.google.android.gms.internal.ads.cl;
import com.google.android.gms.internal.ads.l70;

import adrequest.AdLoadRequest;

public final class AppOpenAdLoadTask implements Runnable {

    public final Context context;

    public final String adUnitId;

    public final AdLoadRequest request;

    public final int orientation;

    public final AdAttempt.Callback callback;

    public AppOpenAdLoadTask(Context context, String adUnitId, AdLoadRequest request, int orientation, AdAttempt.Callback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdLoadRequest request = this.request;
        int orientation = this.orientation;
        AdAttempt.Callback callback = this.callback;
        try {
            new cl(context, adUnitId, request.build(), orientation, callback).a();
        } catch (IllegalStateException e) {
            l70.c(context).a(e, "AppOpenAd.load");
        }
    }
}
