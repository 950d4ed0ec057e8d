/*
 * Loads a Google Mobile Ads rewarded video and shows it as soon as it finishes loading, keeping at
 * most one ad object at a time. loadAd does nothing while an ad object exists. The object is
 * cleared when the video closes, fails to load or onDestroy runs, which allows the next load. The
 * context given to loadAd is kept for the resume, pause and destroy calls and for the failure
 * toast.
 */
package com.nornenix.ebook.app.ad;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedVideoAdManager implements RewardedVideoAdListener {
    private static RewardedVideoAdManager instance;
    private RewardedVideoAd rewardedVideoAd;
    private Context context;

    public static RewardedVideoAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardedVideoAdManager.class) {
                if (instance == null) {
                    instance = new RewardedVideoAdManager();
                }
            }
        }

        return instance;
    }

    public void loadAd(Context ctx, String adId) {
        if (rewardedVideoAd == null) {
            try {
                context = ctx;
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(ctx);
                rewardedVideoAd.setRewardedVideoAdListener(this);
                rewardedVideoAd.loadAd(adId, new AdRequest.Builder().build());
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless an ad is loaded; with a handler, the video opens 500 ms later, and
     * without one it opens at once.
     */
    public void showAd(Handler handler) {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoAd.show();
                    }
                }, 500);
            } else {
                rewardedVideoAd.show();
            }
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Passes a new Handler, so each loaded video opens 500 ms after loading without any other
        // trigger.
        getInstance().showAd(new Handler());
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Destroys and drops the ad after it closes, so the next loadAd call builds and requests a
        // new one.
        rewardedVideoAd.destroy(context);
        rewardedVideoAd = null;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Shows the error code in a toast; the ad is dropped without a destroy call, which lets a
        // later loadAd start over.
        Toast.makeText(context, "onRewardedVideoAdFailedToLoad==" + errorCode, Toast.LENGTH_SHORT).show();
        rewardedVideoAd = null;
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    public void onResume() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(context);
        }
    }

    public void onPause() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(context);
        }
    }

    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
            rewardedVideoAd = null;
        }
        // Clearing the context as well means the next loadAd supplies a new one.
        context = null;
    }
}
