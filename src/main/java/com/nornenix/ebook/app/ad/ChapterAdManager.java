/*
 * Shows one ad inside the reading page's content container. The ad network comes from the first
 * entry of a configured ad list, and a queued rotation later moves that entry to the end so later
 * calls use the next one. Configuration and a density factor are read on a background executor
 * when the singleton is built, so showAd does nothing until the item list has arrived. A key built
 * from the chapter and its page fields decides whether a cached view is reused or a new one is
 * created and requested, and a failed load clears that key. The host screen forwards onResume,
 * onPause and onDestroy.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.BookApplication;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.draravio.ad.adsdk.RsSDK;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.listener.OnAdViewListener;
import com.xyz.mobads.sdk.ui.AdInsertView;

import java.util.List;

import org.json.JSONObject;

public class ChapterAdManager {
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static ChapterAdManager instance;
    private LinearLayout container;
    private Activity activity;
    private AdInsertView insertView;
    private NativeExpressAdView nativeAdView;
    private LinearLayout interstitialContainer;
    private String interstitialId;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * that first use has to come from a looper thread; every runnable in this class runs on it.
     */
    private static Handler handler = new Handler();
    private boolean enabled;
    private long adDelay;
    /**
     * Ordered ad entries; index 0 is the entry showAd uses, and rotateAds moves it to the tail.
     */
    private List<AdItem> adItems;
    /**
     * The screen's xdpi divided by 120, used to turn pixel sizes into ad size units; for example,
     * an xdpi of 480 gives 4, so a 1080 px width becomes 270.
     */
    private float densityScale;
    /**
     * The chapter key the current view was built for; while it matches the next chapter key, the
     * existing view is reused, and null forces a new view and request.
     */
    private String lastChapterKey;
    /**
     * True while a rotation is queued, so repeated showAd calls within one delay window queue only
     * one rotation.
     */
    private boolean delayPending;

    /**
     * Runs adDelay ms after the first showAd of a window and clears the flag so the next showAd
     * can queue another rotation.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            rotateAds(0);
            delayPending = false;
        }
    };

    /**
     * Posted rather than called inline, so the load starts on the handler's thread after the view
     * is built and attached.
     */
    private Runnable loadInsertRunnable = new Runnable() {
        @Override
        public void run() {
            if (insertView != null) {
                insertView.loadAd();
            }
        }
    };

    private Runnable loadNativeRunnable = new Runnable() {
        @Override
        public void run() {
            if (nativeAdView != null) {
                nativeAdView.loadAd(new AdRequest.Builder().build());
            }
        }
    };

    /**
     * Only onFailure acts: it clears the chapter key so the next showAd builds a fresh view and
     * retries.
     */
    private OnAdViewListener insertAdListener = new OnAdViewListener() {
        @Override
        public void onSuccess(String adId) {
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            lastChapterKey = null;
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdSwitch(int type) {
        }

        @Override
        public void onAdClose() {
        }
    };

    /**
     * A failed load clears the chapter key, as in the other listener, so the next showAd creates a
     * new view and request.
     */
    private AdListener nativeAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            lastChapterKey = null;
        }
    };

    public static ChapterAdManager getInstance() {
        if (instance == null) {
            synchronized (ChapterAdManager.class) {
                if (instance == null) {
                    instance = new ChapterAdManager();
                }
            }
        }

        return instance;
    }

    private ChapterAdManager() {
        // The fields written here are read by showAd on another thread; until this task finishes,
        // adItems is null and showAd returns early.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = BookApplication.getInstance().getResources().getDisplayMetrics();
                // Example: an xdpi of 240 gives a scale of 2.
                densityScale = dm.xdpi / 120f;
                JSONObject configJsonObject = AdConfig.getInstance().getChapterConfig();
                enabled = AdConfig.getInstance().parseEnabled(configJsonObject);
                adDelay = AdConfig.getInstance().getDelay(configJsonObject);
                adItems = AdConfig.getInstance().getAdItems(configJsonObject);
            }
        });
    }

    /**
     * Reads the live config each time, whereas isEnabled returns the value cached when the
     * instance was built.
     */
    public boolean isConfigEnabled() {
        return AdConfig.getInstance().isChapterEnabled();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * trueHeight is used directly as the pixel height of the layout and, divided by densityScale,
     * as the ad height. Container and activity are stored even when the method returns early.
     */
    public void showAd(LinearLayout contentContainer, Activity act, BookChapter chapter, float trueWidth, float trueHeight) {
        container = contentContainer;
        activity = act;
        if (adItems == null || adItems.size() == 0) {
            return;
        }

        // The rotation is queued before anything is shown, so the swap happens adDelay after the
        // first call of a window, whether or not an ad loads.
        if (!delayPending) {
            delayPending = true;
            handler.postDelayed(rotateRunnable, adDelay);
        }

        try {
            // Both the container and its parent get full-width, bottom-aligned params of
            // trueHeight. If the parent is not a RelativeLayout, the cast throws, the error is
            // printed, and the ad is still tried.
            container.setLayoutParams(buildLayoutParams(trueHeight));
            ((RelativeLayout) container.getParent()).setLayoutParams(buildLayoutParams(trueHeight));
        } catch (Exception pe) {
            pe.printStackTrace();
        }

        // Always the head of the list; the entry changes only when the rotation runs.
        AdItem adItem = adItems.get(0);
        String adType = adItem.getType();
        String adId = adItem.getAdId();

        try {
            if ("swl".equals(adType)) {
                showInsertAd(chapter, adItem);
            } else if ("xl".equals(adType)) {
                showInterstitialAd(chapter, adItem);
            } else if ("gle".equals(adType)) {
                // Example: trueWidth 1080, trueHeight 400 and a scale of 4 give a 270 by 100 ad;
                // 100 is at most 250, so the backup id is used.
                int adWidth = (int) (trueWidth / densityScale);
                int adHeight = (int) (trueHeight / densityScale);
                boolean isPrimary;
                // Ads 250 units tall or less use the backup unit id, and taller ones use the
                // primary id; the size is the same either way.
                if (adHeight <= 250) {
                    isPrimary = false;
                } else {
                    isPrimary = true;
                }

                AdSize adSize = new AdSize(adWidth, adHeight);
                showNativeAd(chapter, adId, adItem.getBackupId(), isPrimary, adSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and requests a new view only for a new chapter key or when none exists; otherwise it
     * moves the existing view into the current container.
     */
    private void showInsertAd(BookChapter chapter, AdItem adItem) {
        try {
            if (!buildChapterKey(chapter).equals(lastChapterKey) || insertView == null) {
                lastChapterKey = buildChapterKey(chapter);
                insertView = new AdInsertView(activity, adItem.getAdId(), adDelay, false);
                insertView.setAdViewListener(insertAdListener);
                handler.post(loadInsertRunnable);
            }

            // A view can have only one parent, so it is detached first. removeAllViews empties the
            // old parent completely, not only of this view, and a parent that is not a
            // LinearLayout makes the cast throw.
            LinearLayout parent = (LinearLayout) insertView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            container.addView(insertView);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    private void showInterstitialAd(BookChapter chapter, AdItem adItem) {
        try {
            // The id is kept in a field because onResume, onPause and onDestroy address the shown
            // ad by it.
            if (!buildChapterKey(chapter).equals(lastChapterKey) || interstitialContainer == null) {
                interstitialId = adItem.getAdId();
                lastChapterKey = buildChapterKey(chapter);
                interstitialContainer = new LinearLayout(activity);
                // Any ad already registered under this id is removed before a new one is shown
                // into the fresh container.
                RsSDK.getInstance().removeBanner(new String[]{interstitialId});
                RsSDK.getInstance().showInterstitialAds(activity, interstitialId, interstitialContainer)
                        .setWebTitleBar(R.color.colorPrimary, R.color.colorAccent, R.drawable.txtdl_close);
            }

            LinearLayout parent = (LinearLayout) interstitialContainer.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            container.addView(interstitialContainer);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * isPrimary only selects which unit id the view gets; the request itself is posted to the
     * handler.
     */
    private void showNativeAd(BookChapter chapter, String adId, String backupId, boolean isPrimary, AdSize adSize) {
        try {
            if (!buildChapterKey(chapter).equals(lastChapterKey) || nativeAdView == null) {
                lastChapterKey = buildChapterKey(chapter);
                nativeAdView = new NativeExpressAdView(activity);
                if (isPrimary) {
                    nativeAdView.setAdSize(adSize);
                    nativeAdView.setAdUnitId(adId);
                } else {
                    nativeAdView.setAdSize(adSize);
                    nativeAdView.setAdUnitId(backupId);
                }

                nativeAdView.setAdListener(nativeAdListener);
                handler.post(loadNativeRunnable);
            }

            LinearLayout parent = (LinearLayout) nativeAdView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            container.addView(nativeAdView);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Includes the page counts, so turning a page changes the key and causes a new view and
     * request; for example, name Prologue, id 12, 30 pages, page 4 gives Prologue=12=30=4.
     */
    private String buildChapterKey(BookChapter chapter) {
        return chapter.getChapterName() + "=" + chapter.getChapterId() + "=" + chapter.getAllPage() + "=" + chapter.getReadPage();
    }

    /**
     * Full width, the given pixel height, pinned to the bottom of its RelativeLayout parent.
     */
    private RelativeLayout.LayoutParams buildLayoutParams(float height) {
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) height);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return bannerLayoutParams;
    }

    /**
     * Removes the entry at index and appends it, so with index 0 the list [A, B, C] becomes [B, C,
     * A]. On an empty list, remove throws and the error is printed.
     */
    private void rotateAds(int index) {
        try {
            if (adItems != null) {
                AdItem adItem = adItems.remove(index);
                adItems.add(adItem);
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Forwards the host's resume to whichever of the native view and the id-based ad exist.
     */
    public void onResume() {
        if (nativeAdView != null) {
            nativeAdView.resume();
        }

        if (!TextUtils.isEmpty(interstitialId)) {
            RsSDK.getInstance().onResume(new String[]{interstitialId});
        }
    }

    public void onPause() {
        if (nativeAdView != null) {
            nativeAdView.pause();
        }

        if (!TextUtils.isEmpty(interstitialId)) {
            RsSDK.getInstance().onPause(new String[]{interstitialId});
        }
    }

    public void onDestroy() {
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }

        if (!TextUtils.isEmpty(interstitialId)) {
            RsSDK.getInstance().removeBanner(new String[]{interstitialId});
        }

        if (handler != null) {
            // Clears every pending task on the shared handler, including a queued rotation and any
            // load not yet started, so the head entry stays in place.
            handler.removeCallbacksAndMessages(null);
        }

        // Forces a new view and request on the next showAd, which may queue a rotation again,
        // and lets go of the closed screen.
        delayPending = false;
        lastChapterKey = null;
        activity = null;
        container = null;
        insertView = null;
        nativeAdView = null;
        interstitialContainer = null;
    }
}
