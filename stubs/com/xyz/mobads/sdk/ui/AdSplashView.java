// Stand-in for the xyz mobads SDK (opening ad view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

import com.nornenix.ebook.app.ad.AdItem;

public class AdSplashView extends AdBaseView {
    public AdSplashView(Activity activity, AdItem adItem, long delay) {
        super(activity, adItem.getId());
    }
}
