// Stand-in for the xyz mobads SDK (banner view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

public class AdBannerView extends AdBaseView {
    public AdBannerView(Activity activity, String adId, long interval, boolean autoClose) {
        super(activity, adId);
    }
}
