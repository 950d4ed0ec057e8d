// Stand-in for the Google Mobile Ads SDK (banner / native express view): loadAd answers from the
// stand-in ad data by ad unit id on the main thread: a known id shows the ad's title (a tap opens its
// page) and calls onAdLoaded, an unknown id calls onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import adstub.AdData;

public class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The size is ignored in this stub, unlike the Google Mobile Ads SDK, where it sets the
     * banner's size and must be set before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                final JSONObject ad = AdData.first(adUnitId);
                if (ad == null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText(ad.optString("title"));
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(AdData.color(ad));
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdData.open(getContext(), ad.optString("url"));
                    }
                });
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Does nothing in this stub, while the SDK pauses the view's ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
