/*
 * Collects the values of one splash showing through setters only, and BaseActivity.submitData
 * turns every field into a request parameter with Gson. Each field name is therefore sent as the
 * parameter name (beginTime, is_cache, clickClose and so on), and renaming a field changes what is
 * sent. A String field left null is dropped, because Gson skips null fields by default.
 */
package com.draravio.ad.adsdk.bean;

/**
 * What the splash reports back to the ad platform about one showing.
 */
public class UploadData {
    private long beginTime;
    private long endTime;
    private int is_cache;
    private String load_success;
    private int ads_type;
    private String plan_id;
    private String id;
    private int displayTime;
    private String clickClose;

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIs_cache(int is_cache) {
        this.is_cache = is_cache;
    }

    public void setLoad_success(String load_success) {
        this.load_success = load_success;
    }

    public void setAds_type(int ads_type) {
        this.ads_type = ads_type;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public void setClickClose(String clickClose) {
        this.clickClose = clickClose;
    }
}
