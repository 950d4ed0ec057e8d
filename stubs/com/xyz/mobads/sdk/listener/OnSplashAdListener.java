// Stand-in for the xyz mobads SDK (full-screen ad callbacks).
package com.xyz.mobads.sdk.listener;

import com.xyz.mobads.sdk.bean.ErrorInfo;

public interface OnSplashAdListener {
    void onSuccess(String adId);

    void onFailure(ErrorInfo errorInfo);

    void onAdShow();

    void onAdClick();

    void onAdDismissed();
}
