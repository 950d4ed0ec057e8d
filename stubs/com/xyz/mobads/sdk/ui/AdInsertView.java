// Stand-in for the xyz mobads SDK (in-page ad view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

import com.nornenix.ebook.app.ad.AdItem;

public class AdInsertView extends AdBaseView {
    public AdInsertView(Activity activity, AdItem adItem, long interval, boolean autoClose) {
        super(activity, adItem.getId());
    }
}
