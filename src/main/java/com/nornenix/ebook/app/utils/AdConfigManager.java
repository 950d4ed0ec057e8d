/*
 * Reads and writes string and boolean ad settings by key in the private "ad_config" preferences.
 * Access goes through a lazily created singleton that holds no state; the preferences object is
 * fetched through the application instance on every call. Writes use apply, so they reach disk
 * asynchronously but are visible to the next read at once.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornenix.ebook.app.app.BookApplication;

public class AdConfigManager {
    private static AdConfigManager instance;

    public static synchronized AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private SharedPreferences prefs() {
        return BookApplication.getInstance().getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }
}
