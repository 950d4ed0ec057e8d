/*
 * Connectivity helpers. isConnected gives false for a null context, a missing ConnectivityManager
 * or no active network. openSettings opens the wireless settings screen. getColorString reads the
 * colour through ResourceUtils, which must have been initialised first.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // A context that is not an activity needs a new task in order to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A colour resource as "#RRGGBB", for HTML font tags */
    public static String getColorString(int colorRes) {
        // The mask drops the alpha byte, e.g. 0xFF336699 becomes "#336699".
        return String.format("#%06X", ResourceUtils.getColor(colorRes) & 0xFFFFFF);
    }
}
