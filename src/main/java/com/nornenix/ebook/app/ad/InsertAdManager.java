/*
 * Keeps at most one interstitial in a shared field. loadAd fills the field and starts a load, the
 * ad's own failure and close callbacks clear it, and showAd shows it only once loading has
 * finished. Nothing reloads by itself after a showing.
 */
package com.nornenix.ebook.app.ad;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 插屏广告: loads one interstitial ahead and shows it when asked. Closing or a failed load frees it,
 * so the next loadAd requests a new one.
 */
public class InsertAdManager {
    private static InsertAdManager instance;
    private InterstitialAd interstitialAd;

    public static synchronized InsertAdManager getInstance() {
        if (instance == null) {
            instance = new InsertAdManager();
        }
        return instance;
    }

    public void loadAd(Context context, String adId) {
        // While an ad is loading or loaded, further calls do nothing and their adId is ignored.
        if (interstitialAd != null) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd = null;
            }

            @Override
            public void onAdClosed() {
                interstitialAd = null;
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows a loaded interstitial 500 ms later on the handler (at once without one). */
    public void showAd(Handler handler) {
        // A local copy, so the delayed show still has this ad if a callback clears the field in
        // the meantime.
        final InterstitialAd ad = interstitialAd;
        // Nothing happens while the load is still running or after it failed; showAd never starts
        // a load.
        if (ad == null || !ad.isLoaded()) {
            return;
        }
        if (handler == null) {
            ad.show();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ad.show();
            }
        }, 500);
    }
}
