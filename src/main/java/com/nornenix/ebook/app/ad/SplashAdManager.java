/*
 * Shows an ad when the app returns to the foreground after at least a configured number of seconds
 * in the background. onForeground checks the time since backgroundTime and posts a runnable that
 * takes the next configured item round-robin. That runnable builds a splash or native view, starts
 * a separate splash activity, or shows an interstitial through InsertAdManager. Built views are
 * stored for getSplashView, and one second later an activity is started to display them. Each
 * return from the background also posts a foreground event on the default EventBus.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.nornenix.ebook.app.ui.activity.ShowOpenAdActivity;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.draravio.ad.adsdk.ui.activity.RsSplashActivity;
import com.xyz.mobads.sdk.ui.AdSplashView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SplashAdManager {
    private static SplashAdManager instance;
    private AdSplashView splashView;
    private View splashAdView;
    private Activity activity;
    private List<AdItem> adItems;
    private long delay;
    private String gleinsId;
    private int rotateIndex;
    /**
     * Bound to the looper of the thread that first loads this class; also handed to
     * InsertAdManager for its show.
     */
    private static Handler handler = new Handler();
    private NativeExpressAdView nativeAdView;
    private AdSize adSize;
    /**
     * Read by onForeground; no code in this class assigns it.
     */
    public long backgroundTime;
    /**
     * Set from the fshowtimer setting in seconds times 1000, so 5 gives 5000; 0 means no ad is
     * shown on return.
     */
    private int timeoutMillis;
    /**
     * onForeground acts only while this is true and clears it at once.
     */
    public boolean isBackgrounded;

    /**
     * Picks rotateIndex modulo the list size, the same way for every type, and advances the index
     * after any type is handled.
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
                final String adId = adItem.getAdId();
                if ("swl".equals(adType)) {
                    splashView = new AdSplashView(activity, adId, delay);
                    splashView.loadAd();
                    // The load starts at once, and the display activity opens one second later.
                    showSplash(splashView, 1000);
                } else if ("xl".equals(adType)) {
                    // Launches a separate splash activity for result with request code 98; no view
                    // is stored.
                    RsSplashActivity.startSplashActivityForResult(adItem.getAdId(), activity, 98);
                } else if ("gle".equals(adType)) {
                    // Computed once and cached. With an xdpi of 480, the scale is 4, so a 1080 px
                    // width becomes 270; the height is the screen height minus 100 dp in pixels,
                    // divided by the same scale.
                    if (adSize == null) {
                        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                        float density = dm.xdpi / 120f;
                        int adWidth = (int) (dm.widthPixels / density);
                        int adHeight = (int) ((dm.heightPixels - DensityUtils.dp2px(100.0F)) / density);
                        adSize = new AdSize(adWidth, adHeight);
                    }

                    nativeAdView = new NativeExpressAdView(activity);
                    nativeAdView.setAdSize(adSize);
                    nativeAdView.setAdUnitId(adId);
                    nativeAdView.loadAd(new AdRequest.Builder().build());
                    showSplash(nativeAdView, 1000);
                } else if ("gleins".equals(adType)) {
                    // Relies on the interstitial that preloadInterstitial requested;
                    // InsertAdManager shows it through this handler.
                    InsertAdManager.getInstance().showAd(handler);
                }

                rotateIndex++;
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }
    };

    public static SplashAdManager getInstance() {
        if (instance == null) {
            synchronized (SplashAdManager.class) {
                if (instance == null) {
                    instance = new SplashAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Runs on the first getInstance; any exception in the block is printed, and the fields not yet
     * set keep their defaults.
     */
    private SplashAdManager() {
        try {
            JSONObject configJsonObject = AdConfig.getInstance().getSplashConfig();
            if (configJsonObject != null) {
                adItems = AdConfig.getInstance().getAdItems(configJsonObject);
                // 只配置了一家广告时复制一份
                if (adItems != null && adItems.size() == 1) {
                    adItems.addAll(adItems);
                }

                delay = AdConfig.getInstance().getDelay(configJsonObject);
                // A value that is not a number throws here, which also skips the gleins lookup
                // below, so gleinsId stays null.
                String timeoutStr = configJsonObject.optString("fshowtimer");
                if (!TextUtils.isEmpty(timeoutStr)) {
                    timeoutMillis = Integer.parseInt(timeoutStr) * 1000;
                }

                // Only the first gleins entry is recorded, and preloadInterstitial uses it.
                for (AdItem adItem : adItems) {
                    if ("gleins".equals(adItem.getType())) {
                        gleinsId = adItem.getAdId();
                        break;
                    }
                }
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Returns the view most recently passed to showSplash, for the activity that displays it.
     */
    public View getSplashView() {
        return splashAdView;
    }

    /**
     * Stores the view before the delay, so the started activity can read it through getSplashView.
     */
    private void showSplash(View splashView, long delayMills) {
        try {
            splashAdView = splashView;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(activity, ShowOpenAdActivity.class));
                    activity.overridePendingTransition(0, 0);
                }
            }, delayMills);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * The ad is requested only if splash is enabled, a timeout is set and the background time has
     * reached it; for example, with a 5000 ms timeout, 8 s in the background qualifies. The
     * foreground event is posted whenever the flags were set, whether or not an ad is shown.
     */
    public synchronized void onForeground(Activity act) {
        try {
            if (backgroundTime != 0 && isBackgrounded) {
                isBackgrounded = false;
                if (AdConfig.getInstance().isSplashEnabled() && timeoutMillis != 0 && (System.currentTimeMillis() - backgroundTime) >= timeoutMillis) {
                    activity = act;
                    handler.post(showAdRunnable);
                }

                EventMessage eventMessage = new EventMessage();
                eventMessage.setKey("SWITCH_FOREGROUND_KEY");
                eventMessage.setData(true);
                EventBus.getDefault().post(eventMessage);
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Requests the interstitial ahead of time under the same conditions onForeground uses, so the
     * gleins type has something ready to show.
     */
    public void preloadInterstitial(Context context) {
        if (AdConfig.getInstance().isSplashEnabled() && timeoutMillis != 0) {
            if (!TextUtils.isEmpty(gleinsId)) {
                InsertAdManager.getInstance().loadAd(context, gleinsId);
            }
        }
    }
}
