/*
 * A lazy singleton that keeps a book's cached text as one task of DownloadService's manager. The
 * task's URL comes from the book id, so startCache and deleteCache find the same task.
 */
package com.nornenix.ebook.app.manager;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.downloader.manager.DownloadManager;
import com.nornenix.ebook.app.downloader.task.DownloadTask;
import com.nornenix.ebook.app.utils.ToastUtils;

/** Caches an online book: its whole text, fetched from the book server as one download task */
public class CacheManager {
    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * The same bookId always gives the same URL, and so the same task id (the URL's hash).
     */
    public static String bookTextUrl(Context context, String bookId) {
        return UrlBuilder.bookInfoUrl(bookId) + ".txt";
    }

    /** Adds (or resumes) the task downloading the book's text; showTip tells the user it started */
    public void startCache(Context context, String bookId, String name, boolean showTip, DownloadTask.Listener listener) {
        DownloadService.getDownloadManager(context).addTask(bookTextUrl(context, bookId), name, bookId, listener);
        if (showTip) {
            ToastUtils.show(context, context.getString(R.string.cache_start_txt, name));
        }
    }

    public void deleteCache(Context context, String bookId, String name) {
        DownloadManager manager = DownloadService.getDownloadManager(context);
        TaskInfo info;
        // Deletes by the URL's hashCode, which matches DownloadTask.getId(). The loop repeats
        // until no task remains for the book, so it depends on delete() removing the task it is
        // given.
        while ((info = manager.findByBookId(bookId)) != null) {
            manager.delete(info.getUrl().hashCode());
        }
        ToastUtils.show(context, context.getString(R.string.cache_deleted_txt, name));
    }

    public void release() {
        // Pauses every download of the service, not only book caches.
        DownloadService.pauseAll();
    }
}
