/*
 * Formats a duration given in seconds as clock text.
 */
package com.midavia.ehospital.im.common.util.sys;

import java.util.Locale;

public final class TimeFormatUtil {
    private TimeFormatUtil() {
    }

    /** 时长（秒）格式化为 mm:ss，满一小时为 HH:mm:ss。 */
    public static String formatDuration(long seconds) {
        // E.g. 3725 seconds gives h=1, m=2, s=5 and "01:02:05"; 125 gives "02:05"; minutes never
        // exceed 59.
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.CHINA, "%02d:%02d", m, s);
    }
}
