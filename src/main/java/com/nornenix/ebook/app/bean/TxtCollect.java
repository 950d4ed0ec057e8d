/*
 * Stored web page entry of title, url and type; the type column tells collected pages from history
 * ones.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A collected or visited web page, or a title/"more" row of the collect list (TYPE_ITEM_...) */
public class TxtCollect extends DataSupport {
    /**
     * These long strings are stored as the type values, so queries must pass them exactly.
     */
    public static final String TYPE_COLLECT = "SP_WEBVIEW_WEBSITE_COLLECT_KEY";
    public static final String TYPE_HISTORY = "SP_WEBVIEW_WEBSITE_HISTORY_KEY";

    private String title;
    private String url;
    private String type;

    public TxtCollect() {
    }

    public TxtCollect(String title, String url, String type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
