// Stand-in for the xyz mobads SDK (banner view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

import com.nornenix.ebook.app.ad.AdItem;

public class AdBannerView extends AdBaseView {
    public AdBannerView(Activity activity, AdItem adItem, long interval, boolean autoClose) {
        super(activity, adItem.getId());
    }
}
