// Stand-in for the xyz mobads SDK (entry point): ad data by id from the stand-in ad data, and
// opening an ad's page (a browser intent either way).
package com.xyz.mobads.sdk;

import android.content.Context;

import com.xyz.mobads.sdk.bean.BqAdView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adstub.AdData;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private final Map<String, List<BqAdView>> cache = new HashMap<String, List<BqAdView>>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Ads fetched earlier for this id, or null. */
    public synchronized List<BqAdView> getCacheAds(String adId) {
        return cache.get(adId);
    }

    /** Fetches the ads of this id (empty for an unknown id) and caches them. */
    public synchronized List<BqAdView> getAdViewData(String adId) {
        List<BqAdView> ads = new ArrayList<BqAdView>();
        for (JSONObject data : AdData.get(adId)) {
            ads.add(new BqAdView(adId, data));
        }
        if (!ads.isEmpty()) {
            cache.put(adId, ads);
        }
        return ads;
    }

    public void openBrowser(Context context, String url, boolean inApp) {
        AdData.open(context, url);
    }
}
