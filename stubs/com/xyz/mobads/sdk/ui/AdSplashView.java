// Stand-in for the xyz mobads SDK (opening ad view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

public class AdSplashView extends AdBaseView {
    public AdSplashView(Activity activity, String adId, long delay) {
        super(activity, adId);
    }
}
