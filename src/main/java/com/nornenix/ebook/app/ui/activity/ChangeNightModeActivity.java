/*
 * Plays a fade animation over its own view, then finishes itself after FADE_MILLIS (300 ms) with
 * no exit transition.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.BaseActivity;

/**
 * A short fade over the restarted main window after a day/night switch; it finishes itself.
 */
public class ChangeNightModeActivity extends BaseActivity {
    private static final long FADE_MILLIS = 300;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_night_mode);
        findViewById(R.id.change_night_mode_view).startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_exitalpha));
        // finish() is posted on the handler; onDestroy drops anything still queued, so a screen
        // that closed early is not finished again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, FADE_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
