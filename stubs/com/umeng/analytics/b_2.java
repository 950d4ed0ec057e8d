// Stand-in for the analytics SDK's (obfuscated) agent class (not available here): plain, the
// called member exists and does nothing.
package com.umeng.analytics;

import android.content.Context;

public class b_2 {
    public static void c(Context context) {
    }
}
