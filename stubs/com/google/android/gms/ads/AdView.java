package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import x6.c_2;
import x6.f_2;
import x6.g_2;

/**
 * Stand-in for the AdMob SDK's banner view (com.google.android.gms.ads.AdView), which no package
 * registry serves. Without a network it shows no picture: a request loads on the next main-looper
 * turn and is reported to the listener, until the view is destroyed.
 */
public class AdView extends View {

    private final Handler main = new Handler(Looper.getMainLooper());

    private String adUnitId;
    private g_2 adSize;
    private c_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** Takes the banner's size in pixels when the layout leaves the size to the view. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
    }

    /** Loads a banner for the request; the listener hears of it on the next main-looper turn. */
    public void loadAd(f_2 request) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Drops the pending reports; the view loads nothing more. */
    public void destroy() {
        main.removeCallbacksAndMessages(null);
        listener = null;
    }
}
