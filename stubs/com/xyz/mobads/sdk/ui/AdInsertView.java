// Stand-in for the xyz mobads SDK (in-page ad view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

public class AdInsertView extends AdBaseView {
    public AdInsertView(Activity activity, String adId, long interval, boolean autoClose) {
        super(activity, adId);
    }
}
