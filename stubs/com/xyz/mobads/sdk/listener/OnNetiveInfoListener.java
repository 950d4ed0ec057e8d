// Stand-in for the xyz mobads SDK (native ad data callback).
package com.xyz.mobads.sdk.listener;

import com.xyz.mobads.sdk.bean.BqAdView;

public interface OnNetiveInfoListener {
    void onInfo(BqAdView ad);

    void onFailed();
}
