// Stand-in for the xyz mobads SDK (one ad's data), filled from the stand-in ad data.
package com.xyz.mobads.sdk.bean;

import org.json.JSONObject;

public class BqAdView {
    private final String adid;
    private final JSONObject data;

    public BqAdView(String adid, JSONObject data) {
        this.adid = adid;
        this.data = data;
    }

    public String getAdid() {
        return adid;
    }

    public String getAdtitle() {
        return data.optString("title");
    }

    public String getAddesc() {
        return data.optString("desc");
    }

    public String getSubtitle() {
        return data.optString("subtitle");
    }

    public String getScore() {
        return data.optString("score");
    }

    public String getAdurl() {
        return data.optString("url");
    }

    public String getBrowser() {
        return data.optString("browser", "0");
    }

    public JSONObject getData() {
        return data;
    }
}
