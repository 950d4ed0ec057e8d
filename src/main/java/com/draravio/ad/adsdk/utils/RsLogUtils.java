/*
 * Writes every SDK message to Log.i under the tag draravio; String.valueOf turns a null message
 * into "null".
 */
package com.draravio.ad.adsdk.utils;

import android.util.Log;

/**
 * SDK log.
 */
public class RsLogUtils {
    private static final String TAG = "draravio";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
