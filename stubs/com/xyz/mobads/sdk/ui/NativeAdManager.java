// Stand-in for the xyz mobads SDK (native ad data): answers on the main thread, onInfo with the
// id's first ad or onFailed for an unknown id.
package com.xyz.mobads.sdk.ui;

import android.os.Handler;
import android.os.Looper;

import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.listener.OnNetiveInfoListener;

import java.util.List;

public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public void getNetiveInfo(final String adId, final OnNetiveInfoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<BqAdView> ads = AdManager.getInstance().getAdViewData(adId);
                if (ads.isEmpty()) {
                    listener.onFailed();
                } else {
                    listener.onInfo(ads.get(0));
                }
            }
        });
    }
}
