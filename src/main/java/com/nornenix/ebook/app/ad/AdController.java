/*
 * Drives one ad slot in a bookshelf list row, cycling through a configured list of ad entries on a
 * timer. The constructor reads the list and refresh interval from AdConfig and posts rotateTask.
 * That task picks the entry at adIndex modulo the list size and starts the loader for its type.
 * Each loader's success or failure callback posts rotateTask again after refreshInterval, so the
 * cycle continues only through these callbacks; pause, resume, setEditing and destroy break or
 * restart that chain. Native results are written into the row's own book views, while a Google
 * result goes into an overlay container and the row is hidden.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.date.TimeUtils;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.manager.DownloadCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.draravio.ad.adsdk.RsSDK;
import com.draravio.ad.adsdk.bean.Shujia;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;
import com.xyz.mobads.sdk.listener.OnNetiveInfoListener;
import com.xyz.mobads.sdk.ui.NativeAdManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 书架广告控制器
 */
public class AdController {
    /**
     * Created without a Looper argument, so it runs tasks on the thread that first loads this
     * class; every controller posts its own rotateTask here.
     */
    private static Handler handler = new Handler();

    private Context context;
    /**
     * The row layout that native ads are drawn into; when the passed view has no
     * item_shelf_list_layout child, the passed view itself is used.
     */
    private View itemView;
    private NativeExpressAdView expressAdView;
    /**
     * Computed on the first Google load from the row height and then kept, so later loads reuse it
     * even if the row is resized.
     */
    private AdSize adSize;
    
    /**
     * Holds the Google ad view on top of the row; it is made only when the row had a parent, which
     * is cast to FrameLayout so the container overlays the row.
     */
    private LinearLayout adContainer;
    
    private List<AdItem> adList;
    /**
     * Delay in milliseconds before the next rotation, used by every success, failure and resume
     * path.
     */
    private long refreshInterval;
    
    /**
     * Counts started loads; the entry used is adIndex modulo the list size, so with three entries
     * loads go 0, 1, 2, 0.
     */
    private int adIndex;    // 广告序号
    private boolean paused;
    /**
     * True from the start of a load until its callback runs; resume checks it so it does not post
     * a second rotation while a callback is still going to post one.
     */
    private boolean loading;
    /**
     * When set, clicks on any ad post an EVENT_VIP message instead of opening the ad.
     */
    private boolean isVip;      // 会员
    
    // 点击防抖
    private long lastClickTime = 0L;
    public static int clickInterval = 1000; // 点击间隔。默认是1秒
    
    /**
     * The config object supplies both the refresh interval and the ad list; any exception is
     * printed and swallowed, and the first rotation is posted only as the last step.
     */
    public AdController(Context context, JSONObject config, View viewItem){
        try
        {
            this.context = context;

            this.itemView = viewItem.findViewById(R.id.item_shelf_list_layout);
            if (this.itemView == null) {
                this.itemView = viewItem;
            }
            // The container is only made when the row is already attached, so a controller built
            // on a detached row has no overlay for Google ads.
            if (this.itemView.getParent() != null) {
                adContainer = new LinearLayout(context);
                ((FrameLayout)this.itemView.getParent()).addView(adContainer);
            }
            
            refreshInterval = AdConfig.getInstance().getRefreshInterval(config);
            if (adList == null) {
                adList = AdConfig.getInstance().getAdList(config);
                // A one-entry list is doubled by appending its own contents, giving two entries
                // that refer to the same item.
                if (adList.size() == 1) {
                    adList.addAll(adList);
                }
            }
            
            if (adList!=null && adList.size()!=0) {
                handler.removeCallbacks(rotateTask);
                // The first load starts on the handler's next pass rather than inside the
                // constructor.
                handler.post(rotateTask);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 轮动广告
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // A paused controller returns without loading or reposting, which stops the chain
            // until resume posts the task again.
            if (paused) {
                return;
            }
            try {
                // Example: with adIndex 5 and two entries, index 1 is loaded.
                int index = adIndex % adList.size();    // 取一个广告数据
                
                AdItem adItem = adList.get(index);
                String type = adItem.getType();
                String id = adItem.getId();
                
                // The type string picks the ad source: swl and xl fill the row itself, gle loads a
                // Google view into the overlay.
                if ("swl".equals(type)) {
                    loadSwlAd(id, type);
                }else if ("gle".equals(type)) {
                    loadGoogleAd(id);
                }else if ("xl".equals(type)) {
                    loadXlAd(id, type);
                }
                
                // Incremented right after the load is started, before its callback, so the next
                // rotation moves on whether this load succeeds or fails.
                adIndex++;  // 下一个广告
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 加载书架原生广告
    private void loadSwlAd(final String id, final String type) {
        // Marks a load in flight until onInfo or onFailed clears it.
        this.loading = true;
        
        NativeAdManager.getInstance().getNetiveInfo(id, new OnNetiveInfoListener() {
            @Override
            public void onInfo(final BqAdView ad) {
                try {
                    // Each view lookup below is null-checked, so a row layout missing one of these
                    // ids just skips that field.
                    if (itemView != null && ad != null)
                    {
                        ImageView ivAdView = (ImageView) itemView.findViewById(R.id.item_book_shlef_grid_head);
                        if (ivAdView != null) {
                            BqImageLoader.getInstance().loadAdImage(id, ad, ivAdView, R.drawable.default_cover, type, refreshInterval, null);
                        }

                        TextView tvBookName = (TextView) itemView.findViewById(R.id.item_book_shlef_grid_name);
                        if(tvBookName != null){
                            tvBookName.setText(ad.getAdtitle());
                        }

                        TextView tvBookContentName = (TextView) itemView.findViewById(R.id.item_book_shelf_new_capter_txt);
                        if(tvBookContentName != null){
                            tvBookContentName.setText(ad.getAddesc());
                        }

                        TextView tvTime = (TextView) itemView.findViewById(R.id.item_book_shelf_new_capter_time_txt);
                        if(tvTime != null){
                            // The time field shows the moment the ad was filled, not a book update
                            // time.
                            tvTime.setText(TimeUtils.formatTime(System.currentTimeMillis()));
                        }
                        
                        // Clicks go through AdClickListener, which adds the VIP check and the
                        // one-second debounce before onAdClick.
                        itemView.setOnClickListener(new AdClickListener(ad));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when the ad was null or filling threw, so the row is shown and the
                // overlay hidden after every answer from the SDK.
                if (itemView != null) {
                    itemView.setVisibility(View.VISIBLE);
                }
                if (adContainer != null) {
                    adContainer.setVisibility(View.INVISIBLE);
                }
                
                // 定时刷新
                handler.removeCallbacks(rotateTask);
                // Reposting from the callback is what continues the rotation; removing first
                // avoids having two pending rotations.
                handler.postDelayed(rotateTask, refreshInterval);

                loading = false;
            }
            
            @Override
            public void onFailed() {
                // A failed load still schedules the next entry, so one failing source does not
                // stop the cycle.
                handler.removeCallbacks(rotateTask);
                handler.postDelayed(rotateTask, refreshInterval);
                loading = false;
            }
        });

    }
    
    // 加载RsSDK书架广告
    private void loadXlAd(final String id, String type) {
        // The SDK call casts context to Activity, so this type needs the controller to be built
        // with an Activity context.
        this.loading = true;
        
        RsSDK.getInstance().showAdShujia((Activity) context, id, new OnShujiaLisener() {
            @Override
            public void onShujiaSuccess(Shujia shujia, int lineId) {
                try {
                    if (itemView != null && shujia != null)
                    {
                        ImageView ivAdView = (ImageView) itemView.findViewById(R.id.item_book_shlef_grid_head);
                        if (ivAdView != null) {
                            // The SDK returns a ready bitmap, so unlike the swl path no image
                            // loading is needed here.
                            ivAdView.setImageBitmap(shujia.getBitmap());
                        }
                        
                        TextView tvBookName = (TextView) itemView.findViewById(R.id.item_book_shlef_grid_name);
                        if (tvBookName != null) {
                            tvBookName.setText(shujia.getTitle());
                        }

                        TextView tvBookContentName = (TextView) itemView.findViewById(R.id.item_book_shelf_new_capter_txt);
                        if (tvBookContentName != null) {
                            tvBookContentName.setText(shujia.getDescription());
                        }

                        TextView tvTime = (TextView) itemView.findViewById(R.id.item_book_shelf_new_capter_time_txt);
                        if (tvTime != null) {
                            tvTime.setText(TimeUtils.formatTime(System.currentTimeMillis()));
                        }
                        
                        // This listener has no debounce; a VIP click posts EVENT_VIP, otherwise
                        // the ad's jump URL opens in the SDK's web activity.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isVip) {
                                    EventMessage<Integer> event = new EventMessage<>();
                                    event.setType(AppConstants.EVENT_VIP);
                                    EventBus.getDefault().post(event);
                                    return;
                                }else {
                                    RsWebviewActivity.startAct((Activity)context, shujia.getJumpUrl(), R.color.colorPrimary, R.color.colorPrimary, R.drawable.txtdl_close);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // As in the swl path, the row is shown and the overlay hidden even if filling
                // threw.
                if (itemView != null) {
                    itemView.setVisibility(View.VISIBLE);
                }
                if (adContainer != null) {
                    adContainer.setVisibility(View.INVISIBLE);
                }
                
                // 定时刷新
                handler.removeCallbacks(rotateTask);
                handler.postDelayed(rotateTask, refreshInterval);
                
                loading = false;
            }
            
            @Override
            public void onShujiaFail(int lineId) {
                // Failure only reschedules; the row keeps whatever it showed before.
                handler.removeCallbacks(rotateTask);
                handler.postDelayed(rotateTask, refreshInterval);
                loading = false;
            }
        });

    }

    /**
     * 设置是否会员
     */
    public void setVip(boolean isVip) {
        // Read at click time, so a change takes effect on the next click without reloading ads.
        this.isVip = isVip;
    }

    /**
     * 广告点击
     */
    public void onAdClick(BqAdView ad){
        // Callers other than AdClickListener skip the debounce but still get the VIP check here.
        try
        {
            if (isVip) {
                EventMessage<Integer> event = new EventMessage<>();
                event.setType(AppConstants.EVENT_VIP);
                EventBus.getDefault().post(event);
                return;
            }else if (ad!=null && !TextUtils.isEmpty(ad.getAdurl())){
                try {
                    // A browser value of "1" sends links ending in .apk or .APK to an in-app
                    // download and other links to openBrowser with true; any other value calls
                    // openBrowser with false. Mixed-case suffixes such as .Apk are not treated as
                    // downloads.
                    if("1".equals(ad.getBrowser()))
                    {
                        if (ad.getAdurl().endsWith(".apk") || ad.getAdurl().endsWith(".APK"))
                        {
                            downloadApk(ad.getAdurl(), ad.getAdtitle());
                        } else{
                            AdManager.getInstance().openBrowser(context, ad.getAdurl(), true);
                        }
                    }else {
                        AdManager.getInstance().openBrowser(context, ad.getAdurl(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Downloads the URL under the ad title with a notification; the callbacks are empty, so
     * progress, errors and completion are not handled here.
     */
    private void downloadApk(String url, String title) {
        //显示下载通知栏
        BookRequestManager
                .with(context)
                .setUrl(url)
                .setFileName(title)
                .setShowNotification(true)
                .download(new DownloadCallback() {
                    @Override
                    public void onStart() { }

                    @Override
                    public void onProgress(long total, long current) {}

                    @Override
                    public void onError(Exception e, String url) {}

                    @Override
                    public void onComplete(File file, String filename) {}
                }) ;
    }

    /**
     * 点击事件监听
     */
    private class AdClickListener implements View.OnClickListener {

        /**
         * The ad captured when the row was filled; a later refill installs a new listener holding
         * the new ad.
         */
        private BqAdView ad;

        public AdClickListener(BqAdView ad){
            this.ad = ad;
        }

        @Override
        public void onClick(View v)
        {
            try {
                if (isVip) {
                    EventMessage<Integer> event = new EventMessage<>();
                    event.setType(AppConstants.EVENT_VIP);
                    EventBus.getDefault().post(event);
                } else {
                    long nowDate = Calendar.getInstance().getTimeInMillis();
                    // Example: with lastClickTime 10000 and clickInterval 1000, a click at 10800
                    // is ignored and one at 11001 is handled and becomes the new lastClickTime.
                    // The first click always passes because lastClickTime starts at 0.
                    if (nowDate-lastClickTime > clickInterval)
                    {
                        lastClickTime = nowDate;
                        onAdClick(ad);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // 加载谷歌原生广告
    private void loadGoogleAd(final String id) {
        loading = true;

        try
        {
            if (adSize == null)
            {
                float xdpi = context.getResources().getDisplayMetrics().xdpi;
                // Full width. The height is the item height plus 5 dp, or 100
                // dp before layout, divided by xdpi/120. Example: xdpi 480 gives a scale of 4, so
                // a padded height of 420 px becomes 105.
                float scale = xdpi/120;
                int h = this.itemView.getHeight();
                if (h == 0)
                {
                    h = DensityUtils.dp2px(100);
                }else
                {
                    h += DensityUtils.dp2px(5);
                }
                
                // The computed height is in dp as AdSize expects, and the width uses
                // AdSize.FULL_WIDTH.
                adSize = new AdSize(AdSize.FULL_WIDTH, (int)(h/scale));
            }

            // A new NativeExpressAdView is built for every load and the field is overwritten, so
            // destroy only reaches the latest one.
            expressAdView = new NativeExpressAdView(context);
            expressAdView.setAdSize(adSize);
            expressAdView.setAdUnitId(id);
            expressAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    try
                    {
                        // The new view is appended and older children are removed from index 0,
                        // leaving only it; with three children that means two removals.
                        adContainer.addView(expressAdView);
                        // 每条只能容纳一个广告
                        int childCount = adContainer.getChildCount();
                        if (childCount > 1) {
                            for (int i = 0; i < childCount-1; i++) {
                                adContainer.removeViewAt(0);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    // Opposite of the native paths: the overlay is shown and the row hidden so the
                    // Google view takes the row's place.
                    if (itemView != null) {
                        itemView.setVisibility(View.INVISIBLE);
                    }
                    if (adContainer != null) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    
                    // 定时刷新
                    handler.removeCallbacks(rotateTask);
                    handler.postDelayed(rotateTask, refreshInterval);
                    
                    loading = false;
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // Failure reschedules without touching visibility, so whatever was last shown
                    // stays.
                    handler.removeCallbacks(rotateTask);
                    handler.postDelayed(rotateTask, refreshInterval);
                    
                    loading = false;
                }
            });
            
            AdRequest request = new AdRequest.Builder().build();
            // Loading is asynchronous; the listener above is what clears the loading flag and
            // continues rotation.
            expressAdView.loadAd(request);
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

  

    /**
     * 暂停
     */
    public void pause() {
        // Only the flag is set; a pending rotation still fires but returns at once without
        // reposting.
        paused = true;
    }

    /**
     * 恢复
     */
    public void resume() {
        // Does nothing if not paused, so repeated resume calls do not stack rotations.
        if (paused) {
            paused = false;
            
            // While a load is in flight its callback will post the next rotation, so none is
            // posted here.
            if (!loading) {
                // 定时刷新
                handler.removeCallbacks(rotateTask);
                handler.postDelayed(rotateTask, refreshInterval);
            }
        }
    }

    /**
     * 编辑模式: the shelf's edit mode holds the row still (no rotation) until editing ends.
     */
    public void setEditing(boolean editing) {
        if (editing) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * 清理
     */
    public void destroy() {
        // Set so that a load still in flight cannot restart rotation when its callback posts it.
        paused = true;
        // Only the last Google view is destroyed; native content already drawn into the row is
        // left as is.
        if (expressAdView != null) {
            expressAdView.destroy();
        }
        // The handler is static and shared, so only this controller's rotation is dropped.
        handler.removeCallbacks(rotateTask);
    }
    
}
