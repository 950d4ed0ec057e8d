// Stand-in for the Google Mobile Ads SDK (rewarded video): loads from the stand-in ad data by id on
// the main thread; show() plays no video, it reports opened, started, completed, rewarded, closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import org.json.JSONObject;

import adstub.AdData;

public final class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private JSONObject ad;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ad = AdData.first(adUnitId);
                if (listener == null) {
                    return;
                }
                if (ad != null) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void show() {
        if (ad == null || listener == null) {
            return;
        }
        ad = null;
        // All five callbacks run at once inside show() in this stub, while the SDK calls them as
        // the video opens, plays, ends and closes.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        ad = null;
    }
}
