/*
 * Carries the four load arguments captured by InterstitialAd.load so the same xz load can run
 * later on an executor thread. run() repeats the direct-path call and reports an
 * IllegalStateException through l70 under the label "InterstitialAd.load" instead of letting it
 * escape to the executor; any other exception still propagates.
 */
package ads.interstitial;

import android.content.Context;

import com.google.android.gms.internal.ads.l70;
import com.google.android.gms.internal.ads.xz;

import x6.f_2;

public final class LoadAdTask implements Runnable 
{
    public final Context context;
    public final String adUnitId;
    public final f_2 adRequest;
    public final AdContext loadCallback;
    
    public LoadAdTask(Context context, String adUnitId, f_2 request, AdContext loadCallback) 
    {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = request;
        this.loadCallback = loadCallback;
    }
    
    @Override
    public final void run() 
    {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        f_2 adRequest = this.adRequest;
        AdContext loadCallback = this.loadCallback;
        try 
        {
            new xz(context, adUnitId).f(adRequest.a(), loadCallback);
        }
        catch (IllegalStateException ex) 
        {
            l70.c(context).a(ex, "InterstitialAd.load");
        }
    }
}
