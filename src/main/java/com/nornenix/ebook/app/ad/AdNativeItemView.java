/*
 * A list row that cycles through configured ad entries. For "swl" entries it fills the caller's
 * book-row layout in place, and for "gle" entries it swaps in a Google native express view.
 * Construction loads the ad list and interval in the background. When that finishes, one rotation
 * step runs at once, and if auto refresh is on, a Timer repeats it. Every step goes through
 * refresh(), which posts rotateTask onto the handler's thread, so view changes happen there even
 * when the Timer thread asks. pause() and resume() only gate rotation through the paused flag,
 * while destroy() tears down the timer, pending callbacks and the Google view.
 */
package com.nornenix.ebook.app.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.manager.DownloadCallback;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.OnViewClickListener;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;
import com.xyz.mobads.sdk.listener.OnNetiveInfoListener;
import com.xyz.mobads.sdk.ui.NativeAdManager;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdNativeItemView extends LinearLayout {

    private Context context;
    /**
     * The caller's book-row layout, shown as the only child for "swl" ads; its child views are
     * cached on first use and filled in place.
     */
    private View fallbackView;

    private boolean autoRefresh;
    private NativeExpressAdView expressAdView;
    /**
     * The last ad delivered by the native SDK; openAd uses it when given null.
     */
    private BqAdView currentAd;
    private List<AdItem> adItems;
    /**
     * Refresh period handed to Timer.schedule, so it is read as milliseconds; it stays 0 when the
     * config yields no ad items.
     */
    private long interval;
    private Timer timer;
    private TimerTask refreshTask;

    /**
     * Bound to the thread that constructs the view, so rotateTask always runs there rather than on
     * the Timer thread.
     */
    private Handler handler = new Handler();
    private BookImageView coverImage;
    private TextView nameText;
    private TextView typeText;
    private TextView infoText;
    private TextView scoreText;

    private boolean paused;
    /**
     * Counts rotation steps; taken modulo the list size it picks the entry, so with three items
     * steps 0,1,2,3 use items 0,1,2,0.
     */
    private int index;
    private boolean showScore = true;
    private String scoreSuffix;

    private AdSize adSize;

    public AdNativeItemView(Context context, JSONObject config, View fallbackView) {
        this(context, config, fallbackView, true);
    }

    public AdNativeItemView(Context context, JSONObject config, View fallbackView, boolean autoRefresh) {
        super(context);
        this.context = context;
        this.fallbackView = fallbackView;
        this.autoRefresh = autoRefresh;
        setOrientation(VERTICAL);
        // Gives the row a height before any child view is added, which loadGoogleAd reads when
        // sizing the ad.
        setMinimumHeight(DensityUtils.dp2px(108));
        loadAds(config);
    }

    private void loadAds(final JSONObject config) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Runs on a pool thread; the fields set here are read by onPostExecute on the main
                // thread after this returns.
                adItems = AdConfig.getInstance().getAds(config);

                if (adItems.size() == 1) {
                	adItems.addAll(adItems);
                }
                if (adItems!=null && adItems.size()!=0) {

                    interval = AdConfig.getInstance().getRefreshInterval(config);

    				scoreSuffix = ResourceUtils.getString(R.string.book_detail_score_txt);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Shows the first entry straight away; the timer then only handles later steps.
                refresh();
                // With no ad items the interval stays 0, and Timer takes no such period.
                if (autoRefresh && interval > 0) {
                    startTimer();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void startTimer() {
        timer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (!paused) {
                    refresh();
                }
            }
        };
        // The first timed run comes one full interval after the immediate step in onPostExecute.
        timer.schedule(refreshTask, interval, interval);
    }

    public void stopTimer() {

    	// A cancelled Timer cannot be reused, so startTimer builds a fresh one every call.
    	if (handler!=null)
    		handler.removeCallbacks(rotateTask);
        if (timer != null) {
            timer.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void refresh() {
        // Removing before posting keeps at most one rotation queued, so bursts of refresh calls
        // collapse into one step.
        handler.removeCallbacks(rotateTask);
        handler.post(rotateTask);
    }

    // Shows the ads one after another in list order
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {

            if (!paused) {
                try {
                    // Any exception in a step is caught below, leaving the current content on
                    // screen and index unchanged.
                    int adPosition = index % adItems.size();
                    AdItem adItem = adItems.get(adPosition);
                    String type = adItem.getType();
                    String adId = adItem.getId();
                    if("swl".equals(type)) {
                        loadNativeInfo(adId,type);
                    }
                    else if("xl".equals(type)) {
                        loadXlAd(adId,type);
                    }
                    else if ("gle".equals(type)) {
                        loadGoogleAd(adId);
                    }
                    // The index advances whatever the type matched, so each list entry takes one
                    // slot in the cycle.
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // swl
    private void loadNativeInfo(final String adId, final String type) {

        // The row layout is re-attached only when something else, such as a Google view, is
        // showing; the child lookups run once and are cached.
        if (getChildAt(0)!=fallbackView) {
            removeAllViews();
            addView(fallbackView);
            if (coverImage==null)
                coverImage = (BookImageView) fallbackView.findViewById(R.id.item_simple_book_image);
            if (nameText==null)
                nameText = (TextView) fallbackView.findViewById(R.id.item_simple_book_name_txt);
            if (typeText==null)
                typeText = (TextView) fallbackView.findViewById(R.id.item_simple_book_type_txt);
            if (infoText==null)
                infoText = (TextView) fallbackView.findViewById(R.id.item_simple_book_simple_info_txt);
            if (scoreText==null)
                scoreText = (TextView) fallbackView.findViewById(R.id.item_simple_book_score_txt);
        }
        // The ad arrives through the callback, and the row is only updated if both the layout and
        // the ad are non-null.
        NativeAdManager.getInstance().getNetiveInfo(adId, new OnNetiveInfoListener() {

            @Override
            public void onInfo(BqAdView bqAdView) {
                try {
                    if (fallbackView==null || bqAdView==null)
                        return;

                    currentAd = bqAdView;
                    if (coverImage!=null)
                        BqImageLoader.getInstance().loadAdImage(adId,currentAd, coverImage, R.drawable.default_cover, type, interval, null);
                    if (nameText!=null)
                        nameText.setText(currentAd.getAdtitle());

                    if (typeText!=null)
                        typeText.setText(currentAd.getSubtitle());

                    if (infoText!=null)
                    infoText.setText(currentAd.getAddesc());

                    // The score line is written only when enabled and non-empty; otherwise it
                    // keeps its previous text.
                    if (showScore && !TextUtils.isEmpty(bqAdView.getScore()) && scoreText!=null) {
                        scoreText.setText(bqAdView.getScore()+scoreSuffix);
                    }
                    // The listener holds this exact ad, so a tap opens what is currently displayed
                    // rather than whatever arrives later.
                    fallbackView.setOnClickListener(new AdClickListener(bqAdView));

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }

        });
    }

    // xl
    private void loadXlAd(String adId, String type) {

    }

    // google
    private void loadGoogleAd(String adId) {

        try {
            // The size is worked out once and reused. If dp2px(100) gives 300 px on an unlaid-out
            // row and xdpi is 480, scale is 4 and the ad height is 75.
            if (adSize==null) {
                float scale = context.getResources().getDisplayMetrics().xdpi / 120;
                int height = getHeight();
                if (height != 0) {
                    height += DensityUtils.dp2px(5);
                } else {
                    height = DensityUtils.dp2px(100);
                }
                adSize = new AdSize(AdSize.FULL_WIDTH, (int) (height / scale));
            }
            // A new express view is built each step but only replaces the row in onAdLoaded, so
            // old content stays visible until then.
            expressAdView = new NativeExpressAdView(context);
            expressAdView.setAdSize(adSize);
            expressAdView.setAdUnitId(adId);
            expressAdView.setAdListener(adListener);

            AdRequest request = new AdRequest.Builder().build();
            expressAdView.loadAd(request);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            removeAllViews();
            addView(expressAdView);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // On failure nothing is changed, so the previous ad or row stays on screen.
            super.onAdFailedToLoad(errorCode);
        }
    };

    /**
     * Binds a single ad to a click so the tap opens that ad.
     */
    private class AdClickListener extends OnViewClickListener {

        private BqAdView ad;

        public AdClickListener(BqAdView ad) {
            this.ad = ad;
        }

        @Override
        protected void onViewClick(View view) {
            openAd(ad);
        }
    }

    /**
     * With a null argument it falls back to currentAd, and with no ad or an empty URL it does
     * nothing. Browser flag "1" with an .apk URL starts a download, other "1" URLs call
     * openBrowser with true, and everything else calls it with false.
     */
    public void openAd(BqAdView ad) {

        if (ad==null)
            ad = currentAd;

        if (ad==null)
            return;

        if (TextUtils.isEmpty(ad.getAdurl()))
            return;

        try {
            if("1".equals(ad.getBrowser())){
                // 判断是否是下载类型
                if(ad.getAdurl().endsWith(".apk") || ad.getAdurl().endsWith(".APK")){
                    downloadApk(ad.getAdurl(), ad.getAdtitle());
                }
                else {
                    AdManager.getInstance().openBrowser(context,ad.getAdurl(),true);
                }
            }
            else {
                AdManager.getInstance().openBrowser(context,ad.getAdurl(), false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Progress is left to the download notification and auto install set on the request; the
     * callbacks do nothing.
     */
    private void downloadApk(String url,String name){

        final BookRequestManager requestManager = BookRequestManager.with(context)
                .setUrl(url).setFileName(name).setShowNotification(true).setAutoInstall(true);

        requestManager.download(new DownloadCallback(){

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long total, long current) {

            }

            @Override
            public void onError(Exception ex, String url) {

            }

            @Override
            public void onComplete(File savePath, String filename) {

            }
        });
    }

    public void resume() {
        // Only the flag changes; the timer keeps firing and simply skips steps while paused.
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {

        // The flag is set first so a rotation already queued does nothing when it runs.
        paused = true;
        if (expressAdView != null) {
            expressAdView.destroy();
        }
        stopTimer();
        timer = null;
        refreshTask = null;
        // Clears every callback and message on this handler, including the delayed image work
        // started through it.
        handler.removeCallbacksAndMessages(null);
    }
}
