/*
 * Parses the shipped JSON asset once, inside a lazy singleton, and answers lookups from it. Every
 * getter uses opt* with a default, so a missing key, or an asset that failed to load, yields the
 * default instead of an error.
 */
package com.nornenix.ebook.app.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.BookApplication;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.ToastUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's shipped configuration (assets/main_config.json): the discover tab and the texts of
 * the startup dialogs.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private JSONObject config;

    private ConfigManager() {
        try (InputStream in = BookApplication.getInstance().getAssets().open("main_config.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            config = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } catch (Exception e) {
            e.printStackTrace();
            config = new JSONObject();
        }
    }

    /**
     * Synchronized so only one instance parses the asset.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public boolean isDiscoverTabEnabled() {
        return config.optBoolean("discover_tab", false);
    }

    public String getDiscoverTabTitle() {
        // Without the key, the title falls back to the string resource.
        return config.optString("discover_title", ResourceUtils.getString(R.string.main_tab_discover_txt));
    }

    /**
     * "1" is the discover tab; any other value the game tab.
     */
    public String getDiscoverTabType() {
        return config.optString("discover_type", "1");
    }

    /**
     * A text of the config by key, empty when missing.
     */
    public String getText(String key) {
        return config.optString(key, "");
    }

    /**
     * Opens the app's page in the market; without a market app, a toast says so.
     */
    public void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // The market page opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, ResourceUtils.getString(R.string.main_no_market_txt));
        }
    }
}
