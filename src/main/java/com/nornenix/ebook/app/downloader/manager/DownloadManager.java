/*
 * Runs and records file downloads. Each url maps through its hashCode to one DownloadTask and one
 * TaskInfo row, held in two maps in insertion order, and at most three tasks run at once on the
 * pool. Every task gets the fanOut listener, which saves its state and size when it stops and
 * passes progress and stop events to the registered listeners. Stored rows are reloaded on
 * construction, and tasks start only through addTask or resume.
 */
package com.nornenix.ebook.app.downloader.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.downloader.task.DownloadTask;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Download tasks keyed by url hashCode, stored as TaskInfo rows (unfinished ones come back paused) */
public class DownloadManager {
    private final Context context;
    private final File dir;
    /**
     * Both maps share the key task.getId() and are changed together by put and delete, so a task
     * and its record are present or absent together; addTask looks tasks up by url.hashCode(), so
     * getId() must equal that value.
     */
    private final Map<Integer, DownloadTask> tasks = new LinkedHashMap<>();
    private final Map<Integer, TaskInfo> infos = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Copy-on-write so listeners can be added or removed from other threads while fanOut is
     * looping, without a lock.
     */
    private final List<DownloadTask.Listener> listeners = new CopyOnWriteArrayList<>();

    private final DownloadTask.Listener fanOut = new DownloadTask.Listener() {
        @Override
        public void onProgress(DownloadTask task) {
            for (DownloadTask.Listener listener : listeners) {
                listener.onProgress(task);
            }
        }

        @Override
        public void onStopped(DownloadTask task) {
            // Saves the final state and size by url, so the row survives a restart; the
            // constructor reads them back.
            ContentValues values = new ContentValues();
            values.put("state", task.getState());
            values.put("totalSize", task.getTotalSize());
            DataSupport.updateAll(TaskInfo.class, values, "url = ?", task.getUrl());
            for (DownloadTask.Listener listener : listeners) {
                listener.onStopped(task);
            }
        }
    };

    public DownloadManager(Context context) {
        this.context = context;
        File root = context.getExternalFilesDir("download");
        dir = root != null ? root : new File(context.getFilesDir(), "download");
        List<TaskInfo> rows = DataSupport.findAll(TaskInfo.class);
        for (TaskInfo info : rows) {
            File file = new File(info.getPath());
            int state = info.getState();
            // A finished download whose file is gone counts as failed, and any other unfinished
            // state, such as waiting or running, becomes paused, since no thread runs after a
            // reload; reloaded tasks are not submitted.
            if (state == DownloadTask.STATE_DONE && !file.exists()) {
                state = DownloadTask.STATE_FAILED;
            } else if (state != DownloadTask.STATE_DONE && state != DownloadTask.STATE_FAILED) {
                state = DownloadTask.STATE_PAUSED;
            }
            put(info, new DownloadTask(info.getUrl(), file, info.getTotalSize(), state));
        }
    }

    public Context getContext() {
        return context;
    }

    private void put(TaskInfo info, DownloadTask task) {
        task.addListener(fanOut);
        tasks.put(task.getId(), task);
        infos.put(task.getId(), info);
    }

    /** A new task for url, or its existing one (resumed if stopped unfinished) */
    public synchronized DownloadTask addTask(String url, String name, String bookId, DownloadTask.Listener listener) {
        DownloadTask task = tasks.get(url.hashCode());
        if (task == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            // Named from the hash in hex plus the url's extension, else txt: a hash of 255 gives
            // ff.txt and a hash of -1 gives ffffffff.txt.
            File file = new File(dir, Integer.toHexString(url.hashCode()) + "." + (TextUtils.isEmpty(ext) ? "txt" : ext));
            // Removes any leftover file of the same name so the new task starts from zero bytes.
            file.delete();
            TaskInfo info = new TaskInfo(url, name, bookId != null ? bookId : url, file.getAbsolutePath());
            // Drops an older row for this url, keeping one row per url.
            DataSupport.deleteAll(TaskInfo.class, "url = ?", url);
            info.save();
            task = new DownloadTask(url, file, 0, DownloadTask.STATE_WAITING);
            put(info, task);
            task.addListener(listener);
            executor.execute(task);
        } else {
            task.addListener(listener);
            // An existing task is resubmitted only if prepareResume() allows it; otherwise it is
            // returned as it is.
            resume(task.getId());
        }
        return task;
    }

    public synchronized DownloadTask getTask(int id) {
        return tasks.get(id);
    }

    /** Newest first. */
    public synchronized List<TaskInfo> getAllTasks() {
        // A reversed copy of insertion order: tasks A, B, C added in turn come back as C, B, A.
        List<TaskInfo> list = new ArrayList<>(infos.values());
        java.util.Collections.reverse(list);
        return list;
    }

    public synchronized TaskInfo findByBookId(String bookId) {
        for (TaskInfo info : infos.values()) {
            // First match in insertion order; null when no task has this book id.
            if (bookId.equals(info.getBookId())) {
                return info;
            }
        }
        return null;
    }

    public synchronized void pause(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.pause();
        }
    }

    public synchronized void resume(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null && task.prepareResume()) {
            executor.execute(task);
        }
    }

    public synchronized void delete(int id) {
        // Removed from the maps first; then the task is paused and cut off from fanOut, so the
        // listeners hear no more from it, and its file and row are deleted.
        DownloadTask task = tasks.remove(id);
        TaskInfo info = infos.remove(id);
        if (task != null) {
            task.pause();
            task.removeListener(fanOut);
            task.getFile().delete();
        }
        if (info != null) {
            DataSupport.deleteAll(TaskInfo.class, "url = ?", info.getUrl());
        }
    }

    public synchronized void pauseAll() {
        for (DownloadTask task : tasks.values()) {
            task.pause();
        }
    }

    public void addListener(DownloadTask.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadTask.Listener listener) {
        listeners.remove(listener);
    }
}
