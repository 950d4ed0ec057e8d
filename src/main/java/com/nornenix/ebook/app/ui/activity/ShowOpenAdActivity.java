/*
 * Shows the view SplashAdManager holds, full screen, and closes after the splash slot's delay
 * unless skip or back closes it first. If no view is ready, the page finishes before any layout is
 * set.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.SplashAdManager;

/**
 * 开屏广告页: shows the opening ad view SplashAdManager prepared, full screen, for the splash
 * slot's delay; the skip button or back closes it sooner.
 */
public class ShowOpenAdActivity extends Activity {
    private final Handler handler = new Handler();
    private FrameLayout container;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View adView = SplashAdManager.getInstance().getSplashView();
        if (adView == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_show_open_ad);
        container = (FrameLayout) findViewById(R.id.open_ad_container);
        // A view can have only one parent, and addView would throw if the ad view were still
        // attached elsewhere.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.open_ad_skip_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The delay comes from the splash config; finishTask closes the page when it elapses.
        handler.postDelayed(finishTask, AdConfig.getInstance().getDelay(AdConfig.getInstance().getSplashConfig()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a late finish after an early close. Removing the views
        // detaches the ad view from this page. container is null when onCreate finished early.
        handler.removeCallbacks(finishTask);
        if (container != null) {
            container.removeAllViews();
        }
    }
}
