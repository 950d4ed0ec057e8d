/*
 * On creation it publishes itself as the shared instance, prepares the LitePal database and
 * resources, applies the day/night setting, and only then registers lifecycle callbacks. Those
 * callbacks keep ActivityNavigator's set of live activities in step with creation and destruction,
 * and hand every resumed activity to SplashAdManager.
 */
package com.nornenix.ebook.app.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nornenix.ebook.app.ad.SplashAdManager;
import com.nornenix.ebook.app.tinker.SampleApplicationLike;
import com.nornenix.ebook.app.utils.ResourceUtils;

import org.litepal.LitePal;

/** Sets up the database and day/night mode, tracks live activities, tells the opening ad of returns to the foreground */
public class BookApplication extends Application {
    private static BookApplication instance;

    public static BookApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so code run from the following steps already gets this
        // object from getInstance(); it is null before onCreate.
        instance = this;
        // LitePal must be initialized before any DataSupport read or write, such as the stored
        // tasks DownloadManager loads.
        LitePal.initialize(this);
        ResourceUtils.init(this);
        SampleApplicationLike.getAppClient().applyDayNight();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityNavigator.getInstance().add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityNavigator.getInstance().remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on every resume, including moves between the app's own activities; telling
                // a return from the background apart is left to onForeground.
                SplashAdManager.getInstance().onForeground(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
