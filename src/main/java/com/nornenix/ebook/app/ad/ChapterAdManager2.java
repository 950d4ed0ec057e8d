/*
 * Shows a text-link ad in the reading page's bottom ad area through one shared instance. The ad
 * list and refresh interval are read from the chapter text config on a background executor, and
 * showAd does nothing until the list is filled. showAd always shows the entry at the head of the
 * list. A rotation task scheduled by showAd moves that head to the tail after the refresh
 * interval, so the next call shows the next source. For swl entries one AdTextView is kept per
 * chapter page and moved between layouts.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.draravio.ad.adsdk.RsSDK;
import com.xyz.mobads.sdk.ui.AdTextView;

import java.util.List;

import org.json.JSONObject;

public class ChapterAdManager2 {
    private static ChapterAdManager2 instance;
    private static Handler handler = new Handler();

    private Activity activity;
    private AdTextView textAd;
    private String lastChapterKey;
    
    /**
     * Volatile because it is written on the background executor and read on the thread that calls
     * showAd.
     */
    private volatile List<AdItem> adList;
    private volatile long refreshInterval;
    /**
     * True while a rotation is pending, so at most one is scheduled at a time.
     */
    private boolean scheduled;
    
    public static ChapterAdManager2 getInstance() {
        if (instance == null) {
            synchronized (ChapterAdManager2.class) {
                if (instance == null) {
                    instance = new ChapterAdManager2();
                }
            }
        }

        return instance;
    }

    private ChapterAdManager2() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject config = AdConfig.getInstance().getChapterTextConfig();
                refreshInterval = AdConfig.getInstance().getRefreshInterval(config);
                adList = AdConfig.getInstance().getAdList(config);
            }
        });
    }
    
    /**
     * 是否启用
     */
    public boolean isEnabled() {
        return AdConfig.getInstance().isChapterTextEnabled();
    }
    
    /**
     * 显示广告
     * @param adView 广告控件布局
     */
    public synchronized void showAd(LinearLayout adView, Activity activity, BookChapter chapter, float height){
        // Synchronized on the singleton; height is in pixels and becomes the fixed height of both
        // the ad view and its parent.
        this.activity = activity;
        
        if (adList==null || adList.size()==0) {
            return;
        }
        
        // Rotation is driven by calls here: after the task runs and clears the flag, the next
        // showAd schedules it again.
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(rotateTask, refreshInterval);
        }
        try
        {
            adView.setLayoutParams(createLayoutParams(height));
            ((RelativeLayout)adView.getParent()).setLayoutParams(createLayoutParams(height));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        try
        {
            AdItem adItem = adList.get(0);
            String type = adItem.getType();
            String id = adItem.getId();
            
            if ("swl".equals(type)) {
                // Example: chapter id 12 at page 5 of 30 gives key 12=30=5; showing that same page
                // again reuses the AdTextView instead of creating and loading a new one.
                if (!chapterKey(chapter).equals(lastChapterKey) || textAd==null) {   // 避免重复创建广告控件
                    lastChapterKey = chapterKey(chapter);
                    textAd = new AdTextView(this.activity, id);
                    final AdTextView created = textAd;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run() {
                            // Runs on the handler's thread after show has returned, on the view
                            // this show created.
                            created.loadAd();
                        }
                    });
                }
                
                // A reused view may still sit in an earlier page's layout, and a view can have
                // only one parent, so all children of that old layout are removed before adding it
                // here.
                LinearLayout parent = (LinearLayout)textAd.getParent();
                if (parent != null) {   // 移除父控件中的广告视图控件
                    parent.removeAllViews();
                }
                adView.addView(textAd);
            }else if ("xl".equals(type)) {
                try {
                    // xl entries are drawn by the SDK into adView on each call, with no reuse.
                    RsSDK.getInstance().showAdTextLink(this.activity, id, adView, Color.parseColor("#12B7F5"), 15)
                            .setWebTitleBar(R.color.colorPrimary, R.color.colorAccent, R.drawable.txtdl_close);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标识小说章节页码的标识
     */
    private String chapterKey(BookChapter chapter) {
        StringBuilder sb = new StringBuilder();
        sb.append(chapter.getChapterId()).append("=").append(chapter.getAllPage()).append("=").append(chapter.getReadPage());
        return sb.toString();
    }
    
    /**
     * 创建控件宽高参数
     */
    private RelativeLayout.LayoutParams createLayoutParams(float height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    // 轮动广告
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // Example: [A, B, C] becomes [B, C, A], so the next showAd uses B.
            rotate(0);
            scheduled = false;
        }
    };

    private void rotate(int idx) {
         try {
             if (adList != null) {
                 // An empty list makes remove throw, which is caught and printed.
                 adList.add(adList.remove(idx));
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }
    
    /**
     * 释放资源
     */
    public void onDestroy() {
        if (handler != null) {
            // Clears every post on the static handler, including a pending rotation and any queued
            // loadAd.
            handler.removeCallbacksAndMessages(null);
        }
        
        // The dropped rotation may be posted again, and the next show builds a fresh AdTextView
        // on its own activity.
        scheduled = false;
        lastChapterKey = null;
        activity = null;
        textAd = null;
    }
    
}
