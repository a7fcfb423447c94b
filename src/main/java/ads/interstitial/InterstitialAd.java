/*
 * Starts an interstitial ad load either on the calling thread or, when two flag checks both return
 * true, by handing a LoadAdTask to the qd0.b executor and returning at once. Both paths end in the
 * same xz(context, adUnitId).f call with request.a() and loadCallback. The abstract methods are
 * left for subclasses to supply.
 */
package ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.ads.kq;
import com.google.android.gms.internal.ads.ls;
import com.google.android.gms.internal.ads.qd0;
import com.google.android.gms.internal.ads.sq;
import com.google.android.gms.internal.ads.xz;

import e8.i_2;

import f7.h_2;

import x6.f_2;
import x6.j_2;
import x6.t_2;

public abstract class InterstitialAd 
{
    public static void load(Context context, String adUnitId, f_2 request, AdContext loadCallback) 
    {
        i_2.k(context, "Context cannot be null.");
        i_2.k(adUnitId, "AdUnitId cannot be null.");
        i_2.k(request, "AdRequest cannot be null.");
        i_2.k(loadCallback, "LoadCallback cannot be null.");
        i_2.e("#008 Must be called on the main UI thread.");
        sq.a(context);
        // The background path needs both ls.i.e() and the sq.G9 lookup to be true; if either is
        // false, control falls through to the direct call below.
        if ((Boolean)ls.i.e()) 
        {
            kq flag = sq.G9;
            if ((Boolean)h_2.c().b(flag)) 
            {
                qd0.b.execute(new LoadAdTask(context, adUnitId, request, loadCallback));
                return;
            }
        }
        new xz(context, adUnitId).f(request.a(), loadCallback);
    }
    
    public abstract t_2 getFullScreenCallback();
    
    public abstract void setAdListener(j_2 adListener);
    
    public abstract void setImmersiveMode(boolean immersiveModeEnabled);
    
    public abstract void show(Activity activity);
}
