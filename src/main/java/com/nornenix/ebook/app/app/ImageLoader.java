/*
 * Shows a picture in an ImageView without blocking the main thread. A memory cache answers at
 * once; otherwise one of three worker threads downloads or reads the file, caches the bitmap and
 * posts it back to the main looper. The view is tagged with its url before any work, and the
 * result is set only if the tag still matches.
 */
package com.nornenix.ebook.app.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads covers and other pictures from an http(s) address or a local file off the main thread */
public class ImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Bounded at 8 MiB of bitmap bytes rather than by entry count, because sizeOf reports each
     * bitmap's byte count; a 500 x 800 ARGB_8888 cover, 1.6 MB, takes about a fifth of it.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** Shows defaultRes (0: nothing), then the picture; a view rebound to another url keeps the newer one */
    public static void displayImageWithDefault(final String url, final ImageView view, final int defaultRes) {
        // Tagged even for an empty url, so an older load still in flight for this view will not
        // overwrite it.
        view.setTag(R.id.image_url_tag, url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                if (bitmap != null) {
                    // Failed loads are not cached, so the next call for the url tries again.
                    CACHE.put(url, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(view.getTag(R.id.image_url_tag))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any status other than 200, and any exception below, yields null and so leaves the
            // default image in place.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
