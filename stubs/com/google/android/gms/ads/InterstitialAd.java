// Stand-in for the Google Mobile Ads SDK (interstitial): loads from the stand-in ad data by id on the
// main thread; show() opens a dialog with the ad's title, closing it calls onAdClosed.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import adstub.AdData;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private JSONObject ad;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ad = AdData.first(adUnitId);
                if (adListener == null) {
                    return;
                }
                if (ad != null) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void show() {
        if (ad == null) {
            return;
        }
        // Shows a plain dialog, unlike the Google Mobile Ads SDK, which shows the interstitial
        // full screen in its own activity.
        new AlertDialog.Builder(context).setMessage(ad.optString("title"))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }
                }).show();
        ad = null;
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
