/*
 * Loads a text-link ad into the bookshelf's ad bar and, when the config allows it, shows a close
 * button that reports an action to the caller. The ad list is read once per loader, and its first
 * entry picks the source: swl builds an AdTextView, while xl lets the SDK draw into the bar. Each
 * load schedules at most one rotation, which moves the first entry to the end after the refresh
 * interval, so a later load shows the next source. destroy clears pending posts and the list, so
 * the next load reads the config again.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.OnViewClickListener;
import com.draravio.ad.adsdk.RsSDK;
import com.xyz.mobads.sdk.ui.AdTextView;

import java.util.List;

import org.json.JSONObject;

public class ShelfAdLoader {
    /**
     * One per loader, so a release clears only its own posts. It is bound to the Looper of the
     * thread that creates the loader.
     */
    private Handler handler = new Handler();

    private Activity activity;
    private AdTextView textAd;
    
    /**
     * Kept across loads until destroy sets it to null.
     */
    private List<AdItem> adList;
    private long refreshInterval;
    private boolean scheduled;

    /**
     * 显示广告
     * @param view 广告控件布局
     */
    public void load(View view, Activity activity, JSONObject config, final AdConfig.AdActionListener actionListener){
        LinearLayout adView = (LinearLayout) view.findViewById(R.id.view_shelf_adview_layout);
        this.activity = activity;
        
        if (adList == null) {
            adList = AdConfig.getInstance().getAdList(config);
        }
        
        if (adList!=null && adList.size()!=0) {
            // The refresh interval is read again each time a rotation is scheduled, from the
            // config of that load.
            if (!scheduled)
            {
                scheduled = true;
                refreshInterval = AdConfig.getInstance().getRefreshInterval(config);
                handler.removeCallbacks(rotateTask);
                handler.postDelayed(rotateTask, refreshInterval);
            }

            if (AdConfig.getInstance().isCloseVisible(config)) {
                final ImageView ivClose = view.findViewById(R.id.adview_close_bt);
                // The close button appears one second after the load; destroy removes this post if
                // it has not run yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivClose.setVisibility(View.VISIBLE);
                    }
                }, 1000);
                
                ivClose.setOnClickListener(new OnViewClickListener() {
                    @Override
                    protected void onViewClick(View v)
                    {
                        if (actionListener!=null)
                        {
                            // The listener gets the fixed code 40; what it does with it is left to
                            // the caller.
                            actionListener.onAdAction(40);
                        }
                    }
                });
            }
            
            try
            {
                AdItem adItem = adList.get(0);
                String type = adItem.getType();
                String id = adItem.getId();
                if ("swl".equals(type)) {
                    // A fresh AdTextView is made on every swl load, unlike the per-page reuse in
                    // the chapter manager.
                    textAd = new AdTextView(this.activity, id);
                    textAd.setTxtGravity(Gravity.LEFT);
                    textAd.loadAd();
                    try {
                        adView.addView(textAd);
                        // Older children are removed from index 0 until only the view just added
                        // remains.
                        int childCount = adView.getChildCount();
                        if (childCount > 1) {
                            for (int i = 0; i < childCount-1; i++) {
                                adView.removeViewAt(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if ("xl".equals(type)) {
                    try {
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
    }

    // 轮动广告
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // Example: [A, B] becomes [B, A], so the next load shows B.
            rotate(0);
            scheduled = false;
        }
    };

    private void rotate(int idx) {
         try {
             if (adList != null) {
                 adList.add(adList.remove(idx));
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }
    
    /**
     * 释放资源
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        // Clearing scheduled and adList means the next load rebuilds both from its config.
        scheduled = false;
        adList = null;
    }
}
