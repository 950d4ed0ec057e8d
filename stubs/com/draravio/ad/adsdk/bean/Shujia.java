// Stand-in for the RsSDK ad service (a shelf ad's data), filled from the stand-in ad data.
package com.draravio.ad.adsdk.bean;

import android.graphics.Bitmap;

public class Shujia {
    private final String title;
    private final String description;
    private final String jumpUrl;
    private final Bitmap bitmap;

    public Shujia(String title, String description, String jumpUrl, Bitmap bitmap) {
        this.title = title;
        this.description = description;
        this.jumpUrl = jumpUrl;
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
