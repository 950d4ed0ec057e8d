/*
 * Static holder of one DownloadManager bound to the application context; both methods are
 * synchronized, so the manager is built once per context.
 */
package com.nornenix.ebook.app.downloader;

import android.content.Context;

import com.nornenix.ebook.app.downloader.manager.DownloadManager;

public class DownloadService {
    private static DownloadManager downloadManager;

    private DownloadService() {
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        Context app = context.getApplicationContext();
        // A different application context builds a new manager, which reloads every stored task
        // with unfinished ones paused.
        if (downloadManager == null || downloadManager.getContext() != app) {
            downloadManager = new DownloadManager(app);
        }
        return downloadManager;
    }

    public static synchronized void pauseAll() {
        if (downloadManager != null) {
            downloadManager.pauseAll();
        }
    }
}
