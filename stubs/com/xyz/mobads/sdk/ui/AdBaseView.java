// Stand-in for the xyz mobads SDK: the ad views' common part. loadAd answers on the main
// thread from the stand-in ad data: a known id shows the ad's title on its colour (a tap opens its
// page) and reports success and show; an unknown id reports a failure and shows nothing.
package com.xyz.mobads.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.listener.OnAdViewListener;
import com.xyz.mobads.sdk.listener.OnSplashAdListener;

import org.json.JSONObject;

import adstub.AdData;

public class AdBaseView extends TextView {
    private final String adId;
    private OnAdViewListener viewListener;
    private OnSplashAdListener splashListener;
    private boolean destroyed;

    public AdBaseView(Context context, String adId) {
        super(context);
        this.adId = adId;
    }

    public void setAdViewListener(OnAdViewListener listener) {
        this.viewListener = listener;
    }

    public void setAdViewListener(OnSplashAdListener listener) {
        this.splashListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                final JSONObject ad = AdData.first(adId);
                if (ad == null) {
                    ErrorInfo error = new ErrorInfo(404, "no ad for " + adId);
                    if (viewListener != null) {
                        viewListener.onFailure(error);
                    }
                    if (splashListener != null) {
                        splashListener.onFailure(error);
                    }
                    return;
                }
                setText(ad.optString("title"));
                setBackgroundColor(AdData.color(ad));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewListener != null) {
                            viewListener.onAdClick();
                        }
                        if (splashListener != null) {
                            splashListener.onAdClick();
                        }
                        AdManager.getInstance().openBrowser(getContext(), ad.optString("url"), true);
                    }
                });
                if (viewListener != null) {
                    viewListener.onSuccess(adId);
                    viewListener.onAdShow();
                }
                if (splashListener != null) {
                    splashListener.onSuccess(adId);
                    splashListener.onAdShow();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
