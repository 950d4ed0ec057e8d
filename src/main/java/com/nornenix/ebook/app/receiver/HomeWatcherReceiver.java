/*
 * Reacts to two system broadcasts by recording on the SplashAdManager singleton that the app has
 * left the foreground, and when, and then preloading an interstitial.
 */
package com.nornenix.ebook.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornenix.ebook.app.ad.SplashAdManager;

/** Marks the app as backgrounded (screen off, home or recent-apps key), so the next resume may show the opening ad */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String reason = intent.getStringExtra("reason");
        // The close-system-dialogs broadcast also fires for other reasons, so only homekey and
        // recentapps count; a null reason matches neither.
        boolean homeKey = Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                && ("homekey".equals(reason) || "recentapps".equals(reason));
        if (homeKey || Intent.ACTION_SCREEN_OFF.equals(action)) {
            SplashAdManager manager = SplashAdManager.getInstance();
            manager.isBackgrounded = true;
            manager.backgroundTime = System.currentTimeMillis();
            manager.preloadInterstitial(context);
        }
    }
}
