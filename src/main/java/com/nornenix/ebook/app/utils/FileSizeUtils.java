/*
 * Formats byte counts as text using binary steps of 1024, up to GB.
 */
package com.nornenix.ebook.app.utils;

import java.util.Locale;

/** Byte counts as text, e.g. 512 gives "512B" and 1536 gives "1.50KB". */
public final class FileSizeUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private FileSizeUtils() {
    }

    public static String formatSize(long bytes) {
        // Below 1024 the count prints as an integer, and negatives are clamped to 0, so -5 gives
        // "0B".
        if (bytes < 1024) {
            return Math.max(bytes, 0) + UNITS[0];
        }
        double size = bytes;
        int unit = 0;
        // Divides until the value is below 1024 or the unit reaches GB, so 5 TB shows as
        // "5120.00GB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, UNITS[unit]);
    }
}
