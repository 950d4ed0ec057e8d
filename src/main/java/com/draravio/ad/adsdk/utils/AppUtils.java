/*
 * Builds the SDK's User-Agent text and reads bitmaps from the app's assets.
 */
package com.draravio.ad.adsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.draravio.ad.adsdk.RsConfig;

import java.io.InputStream;

/**
 * Device and asset helpers.
 */
public class AppUtils {

    public static String getUserAgent() {
        // E.g. release 9 and model X1 give "RsSDK/1.0 (Linux; Android 9; X1)".
        return "RsSDK/" + RsConfig.SDK_VERSION + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** The asset image, or null when it is missing or unreadable. */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // The stream is closed on leaving the try; when decodeStream returns null for
            // undecodable data, that null is returned as it is.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            RsLogUtils.i("no asset " + fileName);
            return null;
        }
    }
}
