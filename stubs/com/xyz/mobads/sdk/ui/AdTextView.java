// Stand-in for the xyz mobads SDK (text-link ad view), see AdBaseView.
package com.xyz.mobads.sdk.ui;

import android.app.Activity;

public class AdTextView extends AdBaseView {
    public AdTextView(Activity activity, String adId) {
        super(activity, adId);
    }

    public void setTxtGravity(int gravity) {
        setGravity(gravity);
    }
}
