/*
 * Shows up to three native ads in a RecyclerView inflated from a ViewStub, reshuffling them on a
 * timer or when the refresh button is tapped. show() reads the native config, inflates and binds
 * the list, then loads ads on a pool thread. Only the first configured item is used, and only if
 * its type is "swl". allAds keeps every fetched ad, while pool keeps those not yet drawn, which
 * pickAds draws from. The Handler is created on the main thread once ads are bound; the Timer
 * thread only posts redraws to it. Item clicks open the ad URL in a browser or download an APK.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.SimpleAdBookAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.manager.DownloadCallback;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NativeAdListController implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SimpleAdBookAdapter adapter;
    /**
     * Every ad fetched for the first item; used to refill pool.
     */
    private List<BqAdView> allAds;
    /**
     * Ads not drawn since the last refill.
     */
    private List<BqAdView> pool;
    private List<AdItem> adItems;
    /**
     * Equal to min(3, allAds.size()), so five ads give 3 and two ads give 2.
     */
    private int showCount;
    private Handler handler;
    private Timer timer;
    private Activity activity;
    private TimerTask refreshTask;
    private long interval;
    private boolean paused;

    public void show(Activity activity, ViewStub stub) {

        JSONObject config = AdConfig.getInstance().getNativeConfig();
        // With no config, or native ads disabled, nothing is inflated and no timer starts.
        if (config==null || !AdConfig.getInstance().isNativeEnabled())
            return;

        this.activity = activity;
        inflateList(stub,config.optString("navtitle"));
        loadAds(config);
    }

    private void inflateList(ViewStub stub, String navtitle) {

        if (stub != null) {
            View view = stub.inflate();
            bindList(view,navtitle);
        }
    }

    private void bindList(View view, String navtitle) {

        // Relies on activity having been set by show() before inflateList runs.
        if (activity.isFinishing() || view==null)
            return;
        try {
            view.setVisibility(View.VISIBLE);
            recyclerView = (RecyclerView) view.findViewById(R.id.book_detail_native_recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            View refreshBt = view.findViewById(R.id.native_adlist_refresh_bt);
            refreshBt.setOnClickListener(this);

            if (!TextUtils.isEmpty(navtitle)) {
                TextView titleTxt = (TextView) view.findViewById(R.id.native_adlist_title_txt);
                titleTxt.setText(navtitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAds(final JSONObject config) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                adItems = AdConfig.getInstance().getAds(config);
                // Returning early leaves adapter null, so onPostExecute binds nothing and starts
                // no timer.
                if (adItems == null || adItems.size() <= 0) {
                    return null;
                }

                interval = AdConfig.getInstance().getRefreshInterval(config);

                AdItem item = adItems.get(0);
                if (item != null) {
                    String type = item.getType();
                    String adId = item.getId();
                    if ("swl".equals(type)) {
                        // Cached ads are tried first, and a direct fetch only happens when the
                        // cache is empty.
                        allAds = AdManager.getInstance().getCacheAds(adId);
                        if (allAds == null || allAds.size() == 0) {
                            allAds = AdManager.getInstance().getAdViewData(adId);
                        }
                        if (allAds != null && allAds.size() > 0) {
                            if (allAds.size() >= 3) {
                                showCount = 3;
                            } else {
                                showCount = allAds.size();
                            }
                            pool = new ArrayList<BqAdView>();
                            pool.addAll(allAds);
                            if (pool != null && pool.size() > 0) {
                                adapter = new SimpleAdBookAdapter(activity, type, interval);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // recyclerView is null when there was no stub or binding failed; then neither list
                // nor timer is set up.
                if (adapter != null && recyclerView != null) {
                    adapter.addData(pickAds());
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(NativeAdListController.this);

                    // Created here on the main thread; onClick checks it, so the refresh button
                    // does nothing until ads are bound.
                    handler = new Handler();
                    // 启动定时刷新
                    startRefresh();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void startRefresh() {

        timer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only posts, so the adapter is always changed on the main
                // thread.
                if (!paused && adapter != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapter.clearItems();
                                adapter.addData(pickAds());
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        // The first reshuffle comes one interval after the initial list is shown.
        timer.schedule(refreshTask, interval, interval);
    }

    public void stopRefresh() {

        if (timer != null) {
            timer.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        // Only the timer is stopped; queued posts on the handler are left as they are.
        stopRefresh();
    }

    // 抽取广告,不会重复抽取
    private synchronized List<BqAdView> pickAds() {
        List<BqAdView> ads = new ArrayList<BqAdView>();
        try {
            if (pool.size() <= showCount) {
                pool.clear();
                pool.addAll(allAds);
            }
            for (int i = 0; i < showCount; i++) {
                Random random = new Random();
                // Each pick is removed from pool, so one draw never holds the same entry twice.
                BqAdView ad = pool.get(random.nextInt(pool.size()));
                ads.add(ad);
                pool.remove(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Uses the same routing as the row view's openAd: browser flag "1" with .apk downloads,
        // and otherwise openBrowser with true or false.
        BqAdView ad = adapter.getItemData(position);
        if (ad == null || TextUtils.isEmpty(ad.getAdurl())) {
            return;
        }
        try {
            if ("1".equals(ad.getBrowser())) {
                // 判断是否是下载类型
                if (ad.getAdurl().endsWith(".apk") || ad.getAdurl().endsWith(".APK")) {
                    downloadApk(ad.getAdurl(), ad.getAdtitle());
                } else {
                    AdManager.getInstance().openBrowser(activity, ad.getAdurl(), true);
                }
            } else {
                AdManager.getInstance().openBrowser(activity, ad.getAdurl(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A non-null handler means the load finished and the adapter holds data.
        if (adapter != null && handler != null) {
            try {
                adapter.clearItems();
                adapter.addData(pickAds());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadApk(String url, String name) {

        // The download request needs the activity as its context.
        if (activity == null)
            return;

        final BookRequestManager requestManager = BookRequestManager.with(activity)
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
}
