/*
 * Converts between dp, sp and pixels using the display density, rounding to the nearest whole
 * value.
 */
package com.calsalio.ui.sdk.avloading.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 14dp at density 2.625 is 36.75, which rounds to 37.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so the result follows that setting.
        return (int) (pxValue / fontScale + 0.5f);
    }
}
