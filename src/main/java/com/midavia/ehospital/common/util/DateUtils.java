/*
 * Converts between epoch milliseconds and fixed-pattern date strings in the device's default time
 * zone, and formats a count of seconds as a clock-style duration.
 */
package com.midavia.ehospital.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /** Epoch milliseconds as "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe to
        // share.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" to epoch milliseconds; null when it does not parse. */
    public static Long parseDateTime(String text) {
        if (text == null) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        // The seconds pattern is tried first; text with only minutes fails it and then matches the
        // second pattern.
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them over.
            format.setLenient(false);
            try {
                return format.parse(text.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Seconds as "mm:ss", or "HH:mm:ss" from one hour up; "90" gives "01:30". */
    public static String formatSeconds(String seconds) {
        long total;
        try {
            total = Math.max(0, Long.parseLong(seconds.trim()));
        } catch (RuntimeException e) {
            // Null, blank or non-numeric input counts as 0, and negatives are clamped to 0; 3725
            // gives h=1, m=2, s=5, so "01:02:05".
            total = 0;
        }
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        return h > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }
}
