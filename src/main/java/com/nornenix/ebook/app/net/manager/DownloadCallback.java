/*
 * Receives a download's start, byte progress, failure with its URL, and finished file; all but
 * onStart arrive on the main thread.
 */
package com.nornenix.ebook.app.net.manager;

import java.io.File;

/** Progress of a file download started by {@link BookRequestManager#download}, on the main thread */
public interface DownloadCallback {
    void onStart();

    void onProgress(long total, long current);

    void onError(Exception ex, String url);

    void onComplete(File savePath, String filename);
}
