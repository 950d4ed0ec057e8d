/*
 * Two separate services share this class. The static requestJson GETs a URL with
 * HttpURLConnection, can retry once, and can cache the raw body in a process-wide map. Its
 * callback overload runs it on BackgroundExecutor and posts the result to the main thread. The
 * instance side is a builder: with() and the setters fill url, fileName and flags, then download()
 * hands the task to DownloadService's manager. Each download event updates an optional
 * notification and reaches the DownloadCallback on the main thread, and a finished file opens the
 * package installer when autoInstall is set.
 */
package com.nornenix.ebook.app.net.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.downloader.task.DownloadTask;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** JSON requests to the book server ({@link #requestJson}, off the main thread) and file downloads via the download manager */
public class BookRequestManager {

    /**
     * Channel id used both to create the channel on Android O and later and to build each progress
     * notification.
     */
    private static final String CHANNEL_ID = "download";
    /**
     * Keyed by URL and holding the response text rather than a JSONObject, so every hit parses a
     * fresh object that callers may change freely; entries are never removed, since only
     * requestJson touches this private map.
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private final Context context;
    /**
     * Main-thread handler through which every DownloadCallback method except onStart is delivered.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * url, fileName, showNotification and autoInstall are read when download events arrive, so set
     * them before download(); they default to null and false.
     */
    private String url;
    private String fileName;
    private boolean showNotification;
    private boolean autoInstall;

    private BookRequestManager(Context context) {
        // Holding the application context keeps a long download from retaining an Activity.
        this.context = context.getApplicationContext();
    }

    /** GETs url as a JSON object; null on an HTTP error, non-object answer or no connection */
    public static JSONObject requestJson(String url, boolean retry, boolean useCache, boolean followRedirects) {
        try {
            // A cached body is returned with no network call at all.
            if (useCache && CACHE.containsKey(url)) {
                return new JSONObject(CACHE.get(url));
            }
            // retry true counts attempt 2 then 1, so there are two tries; false gives one. Only an
            // IOException moves on to the next try.
            for (int attempt = retry ? 2 : 1; attempt > 0; attempt--) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setInstanceFollowRedirects(followRedirects);
                    // Any status other than 200, including a 3xx left unfollowed when
                    // followRedirects is false, returns null at once with no retry.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    String text = read(conn.getInputStream());
                    // A body that is not a JSON object throws JSONException, which leaves the loop
                    // and returns null without caching or retrying.
                    JSONObject json = new JSONObject(text);
                    // Only text that parsed is cached, so the cache never holds a bad body.
                    if (useCache) {
                        CACHE.put(url, text);
                    }
                    return json;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit, the early returns included, so each try releases its
                    // connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** requestJson(url, true, false, true) off the main thread; the answer or null reaches callback on it */
    public static void requestJson(final String url, final DataCallback callback) {
        // The blocking request must stay off the main thread, where Android forbids network
        // access.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Fixed options: one retry, no cache, redirects followed.
                final JSONObject json = requestJson(url, true, false, true);
                // The callback always runs on the main thread with null on any failure, so it may
                // touch views but must check for null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(json);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until read() returns -1 at end of stream; the 8 KB buffer only sets the chunk
            // size.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded as UTF-8 at once, so a multibyte character split across
            // chunks stays intact.
            return out.toString("UTF-8");
        } finally {
            // Closed even when reading fails.
            in.close();
        }
    }

    /**
     * Each call makes a fresh builder; downloads share nothing but the static cache.
     */
    public static BookRequestManager with(Context context) {
        return new BookRequestManager(context);
    }

    public BookRequestManager setUrl(String url) {
        this.url = url;
        return this;
    }

    public BookRequestManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public BookRequestManager setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public BookRequestManager setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    /** Starts (or resumes) the url's task; progress reaches callback on the main thread */
    public void download(final DownloadCallback callback) {
        // Called synchronously on the caller's thread before the task is queued, unlike the other
        // callbacks.
        callback.onStart();
        DownloadService.getDownloadManager(context).addTask(url, fileName, null, new DownloadTask.Listener() {
            @Override
            public void onProgress(final DownloadTask task) {
                // The notification is updated directly on the listener's thread; only the callback
                // moves to the main thread.
                notifyProgress(task);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(task.getTotalSize(), task.getDownloadedSize());
                    }
                });
            }

            @Override
            public void onStopped(final DownloadTask task) {
                notifyProgress(task);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only finished and failed stops reach the callback; a task stopped in any
                        // other state produces no callback.
                        if (task.getState() == DownloadTask.STATE_DONE) {
                            callback.onComplete(task.getFile(), fileName);
                            // Opens the system package installer on the downloaded file;
                            // FLAG_ACTIVITY_NEW_TASK is required because an application context
                            // has no task of its own.
                            if (autoInstall) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(task.getFile()), "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        } else if (task.getState() == DownloadTask.STATE_FAILED) {
                            callback.onError(task.getError(), url);
                        }
                    }
                });
            }
        });
    }

    private void notifyProgress(DownloadTask task) {
        // Without the flag no notification is shown at all.
        if (!showNotification) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating one that already exists leaves a single
            // channel, so repeating this on every event adds nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Multiplies before dividing, in long arithmetic: 2,500,000 of 10,000,000 bytes gives
        // 250,000,000 / 10,000,000 = 25; an unknown total of 0 shows 0 instead of dividing by
        // zero.
        int percent = task.getTotalSize() > 0 ? (int) (task.getDownloadedSize() * 100 / task.getTotalSize()) : 0;
        // The task id as notification id keeps one notification per task, updated in place; it
        // stays ongoing, so it can't be swiped away, until the task stops.
        manager.notify(task.getId(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(fileName)
                .setProgress(100, percent, false)
                .setOngoing(!task.isStopped())
                .build());
    }
}
