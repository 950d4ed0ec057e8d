/*
 * Puts one position's ad images into an ImageView. display runs off the main thread through
 * RsFileAsyncUtil: it takes the URL's cache file from RsFileUtils, fetches it when absent, decodes
 * it and reports on the main thread. getRandomImgFromCacheAndSet decodes on the caller's thread
 * and uses no network. download writes to a side file and then renames it, so no half-written
 * image carries a cache name.
 */
package com.draravio.ad.adsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.draravio.ad.adsdk.listener.ImageLoaderListern;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Loads ad images through the position's cache (RsFileUtils): a cached image is used as it is,
 * otherwise it is downloaded into the cache first.
 */
public class ImageLoaderUtils {

    public static void display(Context context, final String posid, final ImageView imageView, final String url, final ImageLoaderListern listener) {
        new RsFileAsyncUtil<Bitmap>() {
            @Override
            public Bitmap onsBackGround() {
                try {
                    File file = RsFileUtils.getImageFile(posid, url);
                    // An empty file counts as missing, because imageIsExist checks the length, so
                    // an earlier empty result is fetched again.
                    if (!RsFileUtils.imageIsExist(posid, url)) {
                        download(url, file);
                    }
                    return BitmapFactory.decodeFile(file.getPath());
                } catch (Exception e) {
                    RsLogUtils.i("image not loaded: " + e);
                    return null;
                }
            }

            @Override
            public void onsPostExecute(Bitmap bitmap) {
                // The listener must not be null, since both outcomes call it.
                if (bitmap == null) {
                    listener.onException();
                    return;
                }
                imageView.setImageBitmap(bitmap);
                listener.onResourceReady();
            }
        }.executeFile();
    }

    /** Shows one of the position's cached images picked at random; null when none is cached. */
    public static File getRandomImgFromCacheAndSet(Context context, ImageView imageView, String posid) {
        File[] images = RsFileUtils.getCachedImages(posid);
        if (images.length == 0) {
            return null;
        }
        // E.g. with three images, nextInt(3) gives 0, 1 or 2.
        File image = images[new Random().nextInt(images.length)];
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        // An undecodable pick gives null; the other files are not tried.
        if (bitmap == null) {
            return null;
        }
        imageView.setImageBitmap(bitmap);
        return image;
    }

    private static void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Any status other than 200 fails the load, e.g. a 404 throws "HTTP 404".
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("HTTP " + connection.getResponseCode());
        }
        // The name ends in .part rather than .img, so getCachedImages and imageIsExist never see a
        // partial download.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // A failed rename throws, so display reports onException even though the bytes arrived.
        if (!part.renameTo(file)) {
            throw new IllegalStateException("cache not written");
        }
    }
}
