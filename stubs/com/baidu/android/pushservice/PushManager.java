// Stand-in for the push service SDK's PushManager (not available here): plain, the called
// members exist and do nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    /**
     * Does nothing here, so no bind result ever arrives, unlike the push SDK, which starts its
     * push service.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void stopWork(Context context) {
    }
}
