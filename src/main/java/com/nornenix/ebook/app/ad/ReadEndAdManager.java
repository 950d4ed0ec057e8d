/*
 * Shows a full-screen style ad when showReadEndAd is called, at most once per configured interval.
 * The time of the last request is kept in memory and in stored preferences, so the interval holds
 * across restarts. Each eligible call posts a runnable that picks the next item round-robin and
 * either loads a screen ad view or a Google Mobile Ads interstitial. Load callbacks wait until at
 * least one second has passed since the request before showing. A screen ad goes into a dialog
 * only while pendingShow is set and no dialog is up, and reset clears those flags and all pending
 * handler tasks.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.nornenix.ebook.app.utils.AdConfigManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.listener.OnSplashAdListener;
import com.xyz.mobads.sdk.ui.AdInsertScreenView;

import java.util.List;

import org.json.JSONObject;

public class ReadEndAdManager {
    private static ReadEndAdManager instance;
    private List<AdItem> adItems;
    private AdInsertScreenView screenAdView;
    private Activity activity;
    /**
     * Bound to the looper of the thread that first loads this class; delayed shows and the
     * round-robin runnable all run on it.
     */
    private static Handler handler = new Handler();
    /**
     * Milliseconds since the epoch of the last ad request; 0 means it has not yet been read back
     * from storage.
     */
    private long lastShowTime;
    /**
     * Minimum gap between requests, also passed to the screen ad view's constructor.
     */
    private long intervalMillis;
    /**
     * Set when a request starts and cleared only by reset; both the dialog and the interstitial
     * show are gated on it.
     */
    private boolean pendingShow;
    /**
     * True from the moment a dialog is shown until reset, so a second load callback does not open
     * another dialog.
     */
    private boolean dialogShowing;
    private InsertAdDialog insertDialog;
    /**
     * Request time used to make every load wait at least one second after it before showing.
     */
    private long requestStartTime;
    private NativeExpressAdView nativeAdView;
    /**
     * Grows by one on each request; taken modulo the list size to choose the item.
     */
    private int rotateIndex;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    /**
     * Example: with 3 items and rotateIndex 4, item 1 is used. The gle and gleins types both load
     * an interstitial, and an unrecognised type loads nothing but still advances the index and
     * records the time.
     */
    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (adItems == null || adItems.size() == 0) {
                return;
            }

            try {
                int which = rotateIndex % adItems.size();
                AdItem adItem = adItems.get(which);
                String adType = adItem.getType();
                String adId = adItem.getAdId();
                if ("swl".equals(adType)) {
                    showScreenAd(adItem);
                } else if ("gle".equals(adType)) {
                    loadInterstitial(adId);
                } else if ("gleins".equals(adType)) {
                    loadInterstitial(adId);
                }

                rotateIndex++;

                // 保存上次显示广告时间
                lastShowTime = System.currentTimeMillis();
                // The time is saved when the request is made, not when an ad appears, so a failed
                // load still starts a new interval. It is stored as a string and parsed back in
                // showReadEndAd.
                AdConfigManager.getInstance().putString("SP_READ_END_AD_SHOW_LAST_TIME_KEY", String.valueOf(lastShowTime));
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }
    };

    private AdListener nativeAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                if (!dialogShowing) {
                    if (System.currentTimeMillis() - requestStartTime < 1000) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                attachDialogAd(nativeAdView);
                            }
                        }, 1000 - Math.abs(System.currentTimeMillis() - requestStartTime));
                    } else {
                        attachDialogAd(nativeAdView);
                    }
                }
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }
    };

    /**
     * On success, the dialog is shown no sooner than one second after the request; for example, a
     * load after 300 ms waits another 700 ms.
     */
    private OnSplashAdListener splashAdListener = new OnSplashAdListener() {
        @Override
        public void onSuccess(String adId) {
            try {
                if (!dialogShowing) {
                    if (System.currentTimeMillis() - requestStartTime < 1000) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                attachDialogAd(screenAdView);
                            }
                        }, 1000 - Math.abs(System.currentTimeMillis() - requestStartTime));
                    } else {
                        attachDialogAd(screenAdView);
                    }
                }
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClick() {
        }

        // reset runs here as well, so queued one-second waits are dropped and the next request may
        // open a dialog again.
        @Override
        public void onAdDismissed() {
            // Closes the dialog when the ad reports it is finished, as the user's close does.
            if (insertDialog != null) {
                insertDialog.dismiss();
            }
            reset();
        }
    };

    /**
     * Unlike the screen ad path, there is no dialogShowing check here; showInterstitial still
     * requires pendingShow.
     */
    private AdListener interstitialAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                if (System.currentTimeMillis() - requestStartTime < 1000) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    }, 1000 - Math.abs(System.currentTimeMillis() - requestStartTime));
                } else {
                    showInterstitial();
                }
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Cleared on failure or close, so the next loadInterstitial creates and requests a new
            // interstitial.
            interstitialAd = null;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            interstitialAd = null;
        }
    };

    public static ReadEndAdManager getInstance() {
        if (instance == null) {
            synchronized (ReadEndAdManager.class) {
                if (instance == null) {
                    instance = new ReadEndAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Runs on the first getInstance. Without a read-end config, adItems stays null and the show
     * runnable returns at once.
     */
    private ReadEndAdManager() {
        JSONObject configJsonObject = AdConfig.getInstance().getReadEndConfig();
        if (configJsonObject != null) {
            intervalMillis = AdConfig.getInstance().getDelay(configJsonObject);
            adItems = AdConfig.getInstance().getAdItems(configJsonObject);
            // 只配置了一家广告时复制一份
            if (adItems.size() == 1) {
                adItems.addAll(adItems);
            }
        }
    }

    /**
     * Does nothing when the read-end config is disabled. The activity is stored before the
     * interval check, so later callbacks use the latest screen.
     */
    public void showReadEndAd(Activity act) {
        try {
            if (!AdConfig.getInstance().isReadEndEnabled()) {
                return;
            }

            // 读取上次显示广告时间
            if (lastShowTime == 0) {
                // Read only once per process, while lastShowTime is 0. A stored value that is not
                // a number throws, which the outer catch prints, and nothing is shown.
                String lastShowTimeStr = AdConfigManager.getInstance().getString("SP_READ_END_AD_SHOW_LAST_TIME_KEY", "");
                if (!TextUtils.isEmpty(lastShowTimeStr)) {
                    lastShowTime = Long.parseLong(lastShowTimeStr);
                }
            }

            activity = act;
            long sinceLastShow = System.currentTimeMillis() - lastShowTime;
            // Example: with an interval of 60000 ms and a last request 30 s ago, the else branch
            // runs and no new request is made.
            if (sinceLastShow > intervalMillis) {
                pendingShow = true;
                requestStartTime = System.currentTimeMillis();
                handler.post(showAdRunnable);
            } else {
                // Inside the interval, an interstitial that an earlier request already loaded is
                // shown 500 ms later, without checking pendingShow.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.show();
                        }
                    }, 500);
                }
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Each call replaces the previous screen view; the splash listener attaches it once it has
     * loaded.
     */
    private void showScreenAd(AdItem adItem) {
        try {
            /** 创建插屏广告View */
            screenAdView = new AdInsertScreenView(activity, adItem.getAdId(), intervalMillis);
            /** 设置广告监听 */
            screenAdView.setAdViewListener(splashAdListener);
            /** 请求广告 */
            screenAdView.loadAd();
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Opens a new dialog and places the loaded view in it; after reset, pendingShow is false and
     * late loads are ignored.
     */
    private void attachDialogAd(View view) {
        try {
            if (pendingShow) {
                showInsertDialog();
                insertDialog.attachTo(view);
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Acts only when no interstitial exists. An interstitial that is still loading or already
     * loaded is kept, and the id of the current item is not used.
     */
    private void loadInterstitial(String adId) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adId);
            interstitialAd.setAdListener(interstitialAdListener);
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        if (pendingShow) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * dialogShowing is set only when there is an activity to show the dialog on. The close action
     * is wired only when the read-end config parses as enabled, and it then dismisses the dialog
     * and resets state.
     */
    private void showInsertDialog() {
        try {
            insertDialog = new InsertAdDialog();
            if (activity != null) {
                insertDialog.show(activity.getFragmentManager(), "insertDialog");
                dialogShowing = true;

                if (AdConfig.getInstance().parseEnabled(AdConfig.getInstance().getReadEndConfig())) {
                    insertDialog.setActionListener(new AdConfig.AdActionListener() {
                        @Override
                        public void onAdAction(int position) {
                            insertDialog.dismiss();
                            reset();
                        }
                    });
                }
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Removes every pending task on this class's handler, including queued requests, the
     * one-second waits and the 500 ms interstitial show.
     */
    public void reset() {
        pendingShow = false;
        dialogShowing = false;
        handler.removeCallbacksAndMessages(null);
    }
}
