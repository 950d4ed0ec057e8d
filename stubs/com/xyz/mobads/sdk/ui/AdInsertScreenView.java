// Stand-in for the xyz mobads SDK (full-screen insert ad view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

public class AdInsertScreenView extends AdBaseView {
    public AdInsertScreenView(Activity activity, String adId, long interval) {
        super(activity, adId);
    }
}
