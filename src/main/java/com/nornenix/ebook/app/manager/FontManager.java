/*
 * Keeps the fonts in a map by URL, so rows in repeated parses are the same objects and keep their
 * download state. Downloaded files are stored as URL-to-path entries in the "read_fonts"
 * preferences. The chosen font's URL is kept through AdConfigManager, and getTypeface caches the
 * Typeface built for it. download() hands results to finish() on the main thread, which checks the
 * startDownload flag that cancel() clears.
 */
package com.nornenix.ebook.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.BookApplication;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.manager.DownloadCallback;
import com.nornenix.ebook.app.utils.AdConfigManager;
import com.nornenix.ebook.app.utils.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reading fonts: the server's list, downloads, and the font in use (under the key FontAdapter reads). */
public class FontManager {
    /**
     * A marker URL for the built-in font; it is never downloaded, and isReady is always true for
     * it.
     */
    public static final String DEFAULT_FONT_URL = "default_font_url";
    /**
     * The fid of the title row placed above the "more" fonts.
     */
    public static final String MORE_TITLE_ID = "mItemMoreId";
    private static final String KEY_FONT_URL = "refresh_read_font_url";

    /** Told on the main thread when a font's download state changes. */
    public interface FontListener {
        void onFontChanged(ReadFont font, boolean failed);
    }

    private static FontManager instance;
    /**
     * Guarded by the synchronized methods.
     */
    private final Map<String, ReadFont> fonts = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The URL the cached typeface was built for; null forces a rebuild on the next getTypeface().
     */
    private String typefaceUrl;
    private Typeface typeface;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    private SharedPreferences files() {
        return BookApplication.getInstance().getSharedPreferences("read_fonts", Context.MODE_PRIVATE);
    }

    /** Font list rows: built-in font, listed fonts, then "more" ones under a title row; known ones keep state. */
    public synchronized List<ReadFont> parseFonts(String json) throws JSONException {
        List<ReadFont> list = new ArrayList<>();
        List<ReadFont> more = new ArrayList<>();
        // The built-in font also goes through known(), so it stays the same object across parses.
        list.add(known(new ReadFont("0", ResourceUtils.getString(R.string.read_font_default_txt),
                DEFAULT_FONT_URL, null, null, false)));
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // fid and url are required: a missing one throws JSONException, which ends the parse,
            // but fonts already added stay in the map.
            ReadFont font = known(new ReadFont(entry.getString("fid"), entry.optString("fontname"), entry.getString("url"),
                    entry.optString("img"), entry.optString("size"), entry.optBoolean("more")));
            (font.isMore() ? more : list).add(font);
        }
        if (!more.isEmpty()) {
            // The title row is added only when at least one "more" font exists; its empty URL
            // keeps it out of the map.
            list.add(new ReadFont(MORE_TITLE_ID, null, "", null, null, false));
            list.addAll(more);
        }
        return list;
    }

    private ReadFont known(ReadFont font) {
        // A font already known is returned as it is, so newer name, image or size values in the
        // JSON are ignored.
        ReadFont old = fonts.get(font.getUrl());
        if (old != null) {
            return old;
        }
        String path = files().getString(font.getUrl(), null);
        font.setLocalPath(path != null ? path : "");
        // A stored path whose file is gone shows as not downloaded.
        font.setFinish(path != null && new File(path).exists());
        fonts.put(font.getUrl(), font);
        return font;
    }

    public synchronized ReadFont findFontByUrl(String url) {
        return fonts.get(url);
    }

    public boolean isReady(ReadFont font) {
        // Rechecks the file, since it can be deleted after the download finished; an empty local
        // path never exists.
        return DEFAULT_FONT_URL.equals(font.getUrl()) || (font.isFinish() && new File(font.getLocalPath()).exists());
    }

    public void use(ReadFont font) {
        // Only records the URL; getTypeface() notices the change by comparing it with typefaceUrl.
        AdConfigManager.getInstance().putString(KEY_FONT_URL, font.getUrl());
    }

    /** The Typeface of the font in use; the built-in one when its file is gone or unreadable. */
    public synchronized Typeface getTypeface() {
        String url = AdConfigManager.getInstance().getString(KEY_FONT_URL, DEFAULT_FONT_URL);
        if (!url.equals(typefaceUrl)) {
            typefaceUrl = url;
            // Starts from the default, so a missing file, or a file that createFromFile rejects,
            // leaves the built-in typeface.
            typeface = Typeface.DEFAULT;
            String path = files().getString(url, null);
            if (path != null && new File(path).exists()) {
                try {
                    typeface = Typeface.createFromFile(path);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return typeface;
    }

    /** Downloads the font's file; one cancelled meanwhile leaves no file. */
    public void download(Context context, final ReadFont font, final FontListener listener) {
        // Set before the request, so a cancel() before the answer is seen by finish().
        font.setStartDownload(true);
        // Called at once on the caller's thread, so the row can show it is downloading.
        listener.onFontChanged(font, false);
        BookRequestManager.with(context).setUrl(font.getUrl()).setFileName("font_" + font.getFid() + ".ttf")
                .setShowNotification(false).setAutoInstall(false).download(new DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long total, long current) {
            }

            @Override
            public void onError(Exception ex, String url) {
                finish(font, null, listener);
            }

            @Override
            public void onComplete(File savePath, String filename) {
                // The saved path may be the file itself or its directory; both lead to the file.
                finish(font, savePath.isDirectory() ? new File(savePath, filename) : savePath, listener);
            }
        });
    }

    private void finish(final ReadFont font, final File file, final FontListener listener) {
        // Posted to the main looper, so the font fields and the listener are touched only on the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean wanted = font.isStartDownload();
                font.setStartDownload(false);
                // On error, failed is true unless the font was cancelled. A cancelled font that
                // arrives has its file deleted and reports failed false.
                if (file == null || !wanted) {
                    if (file != null) {
                        file.delete();
                    }
                    listener.onFontChanged(font, wanted);
                    return;
                }
                // Persisting the path lets known() and getTypeface() find the file after a
                // restart.
                files().edit().putString(font.getUrl(), file.getAbsolutePath()).apply();
                font.setLocalPath(file.getAbsolutePath());
                font.setFinish(true);
                // Forces getTypeface() to rebuild, even when the downloaded font is already the
                // chosen one.
                typefaceUrl = null;
                listener.onFontChanged(font, false);
            }
        });
    }

    /** Its file is dropped when it arrives. */
    public void cancel(ReadFont font) {
        // No request is stopped; only the flag is cleared, and finish() acts on it.
        font.setStartDownload(false);
    }
}
