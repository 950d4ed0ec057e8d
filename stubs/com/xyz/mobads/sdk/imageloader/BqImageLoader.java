// Stand-in for the xyz mobads SDK (ad image loader): shows the default image, then the ad's
// colour as its picture.
package com.xyz.mobads.sdk.imageloader;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.xyz.mobads.sdk.bean.BqAdView;

import adstub.AdData;

public class BqImageLoader {
    private static final BqImageLoader INSTANCE = new BqImageLoader();

    public static BqImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadAdImage(String adId, BqAdView ad, ImageView imageView, int defaultRes, String type, long interval, Object listener) {
        imageView.setImageResource(defaultRes);
        if (ad != null) {
            imageView.setImageDrawable(new ColorDrawable(AdData.color(ad.getData())));
        }
    }
}
