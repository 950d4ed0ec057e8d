/*
 * Stored message with title, text, publish time and read flag; LitePal keeps each field as a
 * column.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/**
 * A message of the message center. The delete flag is the string "true" or "false".
 */
public class News extends DataSupport {
    private String title;
    private String description;
    private long pubtime;
    private boolean read;
    /**
     * Kept as a string rather than a boolean and with no setter here, so each new News starts as
     * "false"; a test for deleted needs "true".equals(getDelete()), not a boolean check.
     */
    private String deleted = "false";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPubtime() {
        return pubtime;
    }

    public void setPubtime(long pubtime) {
        this.pubtime = pubtime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getDelete() {
        return deleted;
    }
}
