/*
 * Holds the SDK's fixed version and builds the parameters every request shares: the OS name, the
 * Android release, the device model and SDK_VERSION, which AppUtils.getUserAgent also uses.
 */
package com.draravio.ad.adsdk;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK settings: the parameters every request to the ad platform carries.
 */
public class RsConfig {
    public static final String SDK_VERSION = "1.0";
    private static final RsConfig INSTANCE = new RsConfig();

    public static RsConfig getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getCommomParams() {
        // A fresh LinkedHashMap is made on each call, so callers may add to it, and the keys keep
        // this insertion order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("os", "android");
        params.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("sdk_version", SDK_VERSION);
        return params;
    }
}
