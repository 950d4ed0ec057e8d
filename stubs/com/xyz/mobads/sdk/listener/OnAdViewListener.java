// Stand-in for the xyz mobads SDK (ad view callbacks).
package com.xyz.mobads.sdk.listener;

import com.xyz.mobads.sdk.bean.ErrorInfo;

public interface OnAdViewListener {
    void onAdSwitch(int type);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onSuccess(String adId);

    void onFailure(ErrorInfo errorInfo);
}
