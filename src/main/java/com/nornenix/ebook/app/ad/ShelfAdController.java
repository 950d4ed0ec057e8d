/*
 * Rotates banner ads in a shelf container, picking per configured item between an SDK banner
 * ("swl"), an RsSDK web banner ("xl") and a Google AdView ("gle"). load() places the container at
 * the bottom in BookReadActivity and at the top elsewhere, reads items and interval, may reveal a
 * close button after a second, and starts a Timer. That Timer fires at once and then every
 * interval. Each tick sends an empty message whose handling posts rotateTask, so views are built
 * on the handler's thread. Loaded banners go through addContainerView, which keeps only the newest
 * child, and pause/resume/destroy are forwarded to the Google view and RsSDK.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.OnViewClickListener;
import com.nornenix.ebook.app.widget.AdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.draravio.ad.adsdk.RsSDK;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.listener.OnAdViewListener;
import com.xyz.mobads.sdk.ui.AdBannerView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ShelfAdController {

    /**
     * Any message triggers one rotation; the message carries nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handler.post(rotateTask);
        }
    };

    private Activity activity;
    private AdView adView;
    private LinearLayout webContainer;
    private AdBannerView bannerView;
    private List<AdItem> adItems;
    private Timer timer;
    private TimerTask refreshTask;
    private long interval;
    private int index;
    private boolean paused;

    private AdLayout container;
    /**
     * Id of the current web banner, used to pause, resume and remove it through RsSDK; it is set
     * only after an "xl" item has run.
     */
    private String bannerId;

    public boolean load(View parent, Activity activity, JSONObject config, final AdConfig.AdActionListener listener) {

        try {
            // The parent must contain this layout; otherwise the exception is caught and setup
            // goes on.
            container = (AdLayout) parent.findViewById(R.id.view_shelf_adview_layout);

            // 这里设置位置
            if (activity instanceof BookReadActivity) {
                // Both branches use the same height from getShelfHeight, and only the gravity
                // differs.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdConfig.getInstance().getShelfHeight());
                container.setLayoutParams(params);
                container.setGravity(Gravity.BOTTOM);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdConfig.getInstance().getShelfHeight());
                container.setLayoutParams(params);
                container.setGravity(Gravity.TOP);
            }
            this.activity = activity;
            // Each load restarts the cycle at the first item and unpauses.
            index = 0;
            paused = false;
            interval = AdConfig.getInstance().getRefreshInterval(config);

            // Items are read only on the first load, and later loads reuse the list while the
            // interval is re-read from the new config.
            if (adItems == null) {

                adItems = AdConfig.getInstance().getAds(config);

                if (adItems.size() == 1) {
                    adItems.addAll(adItems);
                }

            }
            if (adItems == null || adItems.size() == 0)
                return false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            boolean closeEnabled = AdConfig.getInstance().isCloseButtonEnabled(config);
            if (closeEnabled) {
                final ImageView button = (ImageView) parent.findViewById(R.id.adview_close_bt);
                // The close button appears one second after load, through the same handler that
                // destroy clears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(View.VISIBLE);
                    }
                },1000);
                button.setOnClickListener(new OnViewClickListener(){
                    @Override
                    protected void onViewClick(View v) {
                        if (listener!=null) {
                            // A tap hands the listener the fixed code; the controller itself hides
                            // nothing.
                            listener.onAdAction(41);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startTimer();
        return true;
    }

    public void pause() {
        paused = true;
        if (adView != null) {
            adView.pause();
        }
        if (!TextUtils.isEmpty(bannerId)) {
            RsSDK.getInstance().onPause(new String[]{bannerId});
        }
    }

    public void resume() {
        paused = false;
        if (adView != null) {
            adView.resume();
        }
        if (!TextUtils.isEmpty(bannerId)) {
            RsSDK.getInstance().onResume(new String[]{bannerId});
        }
    }

    public void destroy() {
        paused = true;
        stopTimer();
        if (adView != null) {
            adView.destroy();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (!TextUtils.isEmpty(bannerId)) {
            RsSDK.getInstance().removeBanner(new String[]{bannerId});
            bannerId = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void startTimer() {
        // Stopping first keeps a repeated load from leaving an older timer running.
        stopTimer();
        timer = new Timer();

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (!paused) {
                    Message message = handler.obtainMessage();
                    message.sendToTarget();
                }
            }
        };

        // A zero delay shows the first ad immediately, unlike the row view, which waits one
        // interval.
        timer.schedule(refreshTask, 0, interval);
    }

    public void stopTimer() {
        if (handler!=null)
            handler.removeCallbacks(rotateTask);
        if (timer != null) {
            timer.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    // Shows the ads one after another in list order
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {

            try {
                if (!paused) {
                    // With items [gle, swl], ticks 0,1,2 load gle, swl, gle.
                    int adPosition = index % adItems.size();
                    AdItem adItem = adItems.get(adPosition);

                    String type = adItem.getType();
                    String adId = adItem.getId();

                    if ("swl".equals(type)) {
                        loadBanner(adItem);
                    } else if ("xl".equals(type)) {
                        loadWebBanner(adItem);
                    } else if ("gle".equals(type)) {
                        loadAdView(adId);
                    }

                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // swl
    private void loadBanner(AdItem adItem) {
        try {
            // A new banner is built each rotation but only enters the container on onSuccess; the
            // field then points at the newest one.
            bannerView = new AdBannerView(activity, adItem.getId(), interval, false);
            bannerView.setAdViewListener(bannerListener);
            bannerView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // xl
    private void loadWebBanner(AdItem adItem) {
        try {
            // The previous web banner is taken off the SDK before its id is replaced.
            RsSDK.getInstance().removeBanner(new String[]{bannerId});
            bannerId = adItem.getId();
            webContainer = new LinearLayout(activity);

            RsSDK.getInstance().showAdBanner(activity, bannerId, webContainer)
                    .setWebTitleBar(R.color.colorPrimary, R.color.colorAccent, R.drawable.txtdl_close);
            // Unlike the other two types, the web banner replaces the container's children at
            // once, without waiting for a load callback.
            container.removeAllViews();
            container.addView(webContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // google
    private void loadAdView(String adId) {

        try {
            // A new AdView is made each rotation and added only in onAdLoaded, so the old banner
            // stays until then.
            adView = new AdView(activity);
            adView.setAdUnitId(adId);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(adListener);

            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            addContainerView(adView);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }
    };

    private OnAdViewListener bannerListener = new OnAdViewListener() {

        @Override
        public void onAdSwitch(int type) {
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdClose() {
        }

        @Override
        public void onSuccess(String adId) {
            // The success callback adds whichever banner the field holds at that moment.
            addContainerView(bannerView);
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
        }
    };

    // Adds the new view and removes all older children
    private void addContainerView(View view) {
        try {
            // The new view is added before the old ones are removed, so the container is never
            // empty in between. With [old], adding gives 2 children and one removeViewAt(0) leaves
            // [new].
            container.addView(view);
            int size = container.getChildCount();
            if (size>1) {
                for (int i=0;i<size-1;i++) {
                    container.removeViewAt(0);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
