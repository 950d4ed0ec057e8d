/*
 * Formats epoch milliseconds with a new SimpleDateFormat per call, in the default locale and time
 * zone, so calls from different threads share no formatter. The one-argument form uses "HH:mm".
 */
package com.nornenix.ebook.app.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm";

    private TimeUtils() {
    }

    /** Hours and minutes, e.g. "09:05". */
    public static String formatTime(long millis) {
        return formatTime(millis, "HH:mm");
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
