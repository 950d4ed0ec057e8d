/*
 * Keeps the ad image cache in folder rs_ad under the app's cache directory; init sets that root
 * and must run first. Image files are named from the URL's hash and found by their .img suffix.
 * The jump methods are synchronized on the class, so within this process one read-modify-write of
 * the properties file finishes before the next one starts.
 */
package com.draravio.ad.adsdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The ad image cache: one folder per ad position holding the images (named after their URL) and
 * jumps.properties, which maps each image file name to the ad's jump URL.
 */
public class RsFileUtils {
    private static final String JUMPS = "jumps.properties";
    private static File root;

    public static void init(Context context) {
        root = new File(context.getApplicationContext().getCacheDir(), "rs_ad");
    }

    /**
     * Every public method calls this, so the folder always exists afterwards; a null posid gives a
     * folder named "null".
     */
    private static File dir(String posid) {
        File dir = new File(root, String.valueOf(posid));
        dir.mkdirs();
        return dir;
    }

    /** Where the image of this URL is cached for this position. */
    public static File getImageFile(String posid, String imgUrl) {
        // E.g. a URL whose hashCode is -1 gives "ffffffff.img"; two URLs with equal hash codes
        // share one file.
        return new File(dir(posid), Integer.toHexString(String.valueOf(imgUrl).hashCode()) + ".img");
    }

    public static boolean imageIsExist(String posid, String imgUrl) {
        File file = getImageFile(posid, imgUrl);
        return file.isFile() && file.length() > 0;
    }

    /** The cached images of this position (none when nothing is cached). */
    public static File[] getCachedImages(String posid) {
        // listFiles gives null when the folder cannot be listed; the loop then does nothing and an
        // empty array is returned.
        File[] files = dir(posid).listFiles();
        int n = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".img") && files[i].length() > 0) {
                // Kept files are packed to the front of the same array and then the first n are
                // copied out; jumps.properties and .part files fail the suffix test.
                files[n++] = files[i];
            }
        }
        File[] images = new File[n];
        if (n > 0) {
            System.arraycopy(files, 0, images, 0, n);
        }
        return images;
    }

    public static synchronized void putJumpToCache(String posid, String jumpUrl, String imgUrl) {
        Properties jumps = readJumps(posid);
        // The key is the file name that getImageFile gives, so it matches getName() of a file from
        // getCachedImages; a null jumpUrl is stored as "null".
        jumps.setProperty(getImageFile(posid, imgUrl).getName(), String.valueOf(jumpUrl));
        try (OutputStream out = new FileOutputStream(new File(dir(posid), JUMPS))) {
            // store rewrites the whole file with every entry.
            jumps.store(out, null);
        } catch (Exception e) {
            RsLogUtils.i("jump not cached: " + e);
        }
    }

    /** The jump URL saved for this cached image file name, or null. */
    public static synchronized String getJump(String posid, String fileName) {
        return readJumps(posid).getProperty(fileName);
    }

    private static Properties readJumps(String posid) {
        Properties jumps = new Properties();
        File file = new File(dir(posid), JUMPS);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                jumps.load(in);
            } catch (Exception e) {
                // A read error is only logged; when there is no file, an empty Properties is
                // returned.
                RsLogUtils.i("jumps unreadable: " + e);
            }
        }
        return jumps;
    }
}
