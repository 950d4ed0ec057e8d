/*
 * Downloads one URL into a file on a worker thread and can resume a partial file with an HTTP
 * Range request. Other threads read the volatile size, state and error fields while the download
 * runs. pause() only sets the stopped flag, which the read loop checks between blocks. A stopped
 * task must go through prepareResume() before run() starts it again. Listeners get progress
 * reports at most every 200 ms, and one onStopped at the end of every run that got as far as
 * download().
 */
package com.nornenix.ebook.app.downloader.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One HTTP download into a file */
public class DownloadTask implements Runnable {
    /**
     * The states move from waiting to downloading, then to paused, done or failed; pause() can
     * also move a waiting task straight to paused.
     */
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_DONE = 5;
    public static final int STATE_FAILED = 6;

    public interface Listener {
        void onProgress(DownloadTask task);

        void onStopped(DownloadTask task);
    }

    private final String url;
    private final File file;
    /**
     * Lets only one run() download at a time, so two threads never write the same file together.
     */
    private final Object runLock = new Object();
    /**
     * A copy-on-write list, so listeners can be added or removed while the download thread is
     * iterating over it.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile long downloadedSize;
    private volatile long totalSize;
    private volatile int state;
    private volatile boolean stopped;
    private volatile Exception error;

    public DownloadTask(String url, File file, long totalSize, int state) {
        this.url = url;
        this.file = file;
        this.totalSize = totalSize;
        // Starts from the length of any partial file, so progress can be shown before the task
        // runs.
        this.downloadedSize = file.exists() ? file.length() : 0;
        this.state = state;
        // Only a task created as waiting can run; any other starting state leaves it stopped until
        // prepareResume().
        this.stopped = state != STATE_WAITING;
    }

    /**
     * The id comes from the URL alone, so the same URL gives the same id on every run.
     */
    public int getId() {
        return url.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getState() {
        return state;
    }

    public boolean isStopped() {
        return stopped;
    }

    public Exception getError() {
        return error;
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Asks a running download to stop after its current block. */
    public void pause() {
        // A waiting task becomes paused here; a downloading one keeps its state until the read
        // loop sees the flag and sets paused itself.
        if (!stopped) {
            stopped = true;
            if (state == STATE_WAITING) {
                state = STATE_PAUSED;
            }
        }
    }

    /** Marks a stopped, unfinished task as waiting again; the caller then runs it. */
    public boolean prepareResume() {
        // Refused for a finished task and for one not stopped, that is one already waiting or
        // running.
        if (state == STATE_DONE || !stopped) {
            return false;
        }
        error = null;
        state = STATE_WAITING;
        stopped = false;
        return true;
    }

    @Override
    public void run() {
        synchronized (runLock) {
            // Checked under the lock, so a task paused or finished while it waited for the lock
            // does nothing.
            if (!stopped && state != STATE_DONE) {
                download();
            }
        }
    }

    private void download() {
        state = STATE_DOWNLOADING;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // The bytes already on disk decide the Range start: a 1000-byte file asks for
            // "bytes=1000-".
            long start = file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " " + url);
            }
            // 206 means the server honoured the range, so the file is appended; 200 means the
            // whole body came back, so the file is rewritten from zero.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long offset = append ? start : 0;
            String length = conn.getHeaderField("Content-Length");
            // For example, 1000 bytes on disk and a 206 reply with Content-Length 4000 give
            // totalSize 5000 and downloadedSize 1000. A missing header leaves totalSize at 0,
            // meaning unknown.
            totalSize = length == null ? 0 : offset + Long.parseLong(length.trim());
            downloadedSize = offset;
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            boolean complete = false;
            // A pause takes effect only after the current read returns, and the 15 s read timeout
            // bounds that wait.
            while (!stopped) {
                int n = in.read(buffer);
                // read() returns -1 at the end of the stream, and that is the only way the loop
                // ends with complete set.
                if (n <= 0) {
                    complete = true;
                    break;
                }
                out.write(buffer, 0, n);
                downloadedSize += n;
                long now = System.currentTimeMillis();
                // lastReport starts at 0, so the first block always reports.
                if (now - lastReport > 200) {
                    lastReport = now;
                    for (Listener listener : listeners) {
                        listener.onProgress(this);
                    }
                }
            }
            // The loop ended because of pause(); stopped stays true, so prepareResume() will
            // accept the task.
            if (!complete) {
                state = STATE_PAUSED;
            } else {
                // The total is taken from the bytes actually written, so a finished task is right
                // even without a Content-Length.
                totalSize = downloadedSize;
                state = STATE_DONE;
                stopped = true;
            }
        } catch (Exception e) {
            error = e;
            state = STATE_FAILED;
            stopped = true;
        } finally {
            close(out);
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs after the streams are closed, for the paused, done and failed outcomes alike.
        for (Listener listener : listeners) {
            listener.onStopped(this);
        }
    }

    /**
     * Close errors are swallowed, so a failing output close never skips the input close or the
     * disconnect.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
