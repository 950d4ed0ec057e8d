// Stand-in for the RsSDK ad service (shelf ad callback).
package com.draravio.ad.adsdk.listener;

import com.draravio.ad.adsdk.bean.Shujia;

public interface OnShujiaLisener {
    void onShujiaSuccess(Shujia shujia, int lineId);

    void onShujiaFail(int lineId);
}
