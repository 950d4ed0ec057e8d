/*
 * Stored record of a download, written by DownloadManager; the no-argument constructor lets
 * LitePal rebuild rows.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A stored download task (id = url hashCode); state 5 done, 6 failed, else unfinished */
public class TaskInfo extends DataSupport {
    private String url;
    private String name;
    private String bookId;
    private String path;
    private long totalSize;
    /**
     * No setters for state or totalSize: a new record starts at 0 for both, and DownloadManager
     * changes them with an updateAll on the url column when a task stops.
     */
    private int state;

    public TaskInfo() {
    }

    public TaskInfo(String url, String name, String bookId, String path) {
        this.url = url;
        this.name = name;
        this.bookId = bookId;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getBookId() {
        return bookId;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getState() {
        return state;
    }
}
