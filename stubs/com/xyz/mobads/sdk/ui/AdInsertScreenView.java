// Stand-in for the xyz mobads SDK (full-screen insert ad view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

import com.nornenix.ebook.app.ad.AdItem;

public class AdInsertScreenView extends AdBaseView {
    public AdInsertScreenView(Activity activity, AdItem adItem, long interval) {
        super(activity, adItem.getId());
    }
}
