/*
 * Stores the night-mode choice as a boolean in the app_client preferences and applies it in two
 * ways. applyDayNight sets AppCompat's default mode for screens created later, while
 * refreshResources rewrites the night bits of an existing activity's and the application's
 * resource configuration. The singleton holds no state of its own: every read goes back to the
 * preferences.
 */
package com.nornenix.ebook.app.tinker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatDelegate;

import com.nornenix.ebook.app.app.BookApplication;

/** Application-wide client: keeps the day/night choice and applies it to the resources */
public class SampleApplicationLike {
    private static SampleApplicationLike appClient;

    /**
     * Created lazily once; synchronized so two threads can't each create an instance.
     */
    public static synchronized SampleApplicationLike getAppClient() {
        if (appClient == null) {
            appClient = new SampleApplicationLike();
        }
        return appClient;
    }

    public boolean isNight() {
        // Defaults to day when nothing has been stored.
        return prefs().getBoolean("night", false);
    }

    public void setDayNight(boolean night) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so an isNight() right after sees the new value.
        prefs().edit().putBoolean("night", night).apply();
    }

    public void applyDayNight() {
        AppCompatDelegate.setDefaultNightMode(isNight() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void refreshResources(Activity activity) {
        updateNightConfig(activity.getResources());
        // Both are updated because the application context keeps its own resources, used by code
        // that does not go through the activity.
        updateNightConfig(activity.getApplicationContext().getResources());
    }

    private void updateNightConfig(Resources resources) {
        Configuration config = new Configuration(resources.getConfiguration());
        // Clears only the night bits and keeps the UI type bits: a night configuration switched to
        // day keeps its type and gains UI_MODE_NIGHT_NO.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (isNight() ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private SharedPreferences prefs() {
        return BookApplication.getInstance().getSharedPreferences("app_client", Context.MODE_PRIVATE);
    }
}
