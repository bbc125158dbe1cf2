/*
 * Converts dp to whole pixels with the system display density, rounding to nearest; e.g. 200dp at
 * density 2.75 gives 550.
 */
package com.midavia.ehospital.im.common.util.sys;

import android.content.res.Resources;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
