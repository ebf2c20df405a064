package com.calsalio.h5.sdk.utils;

import android.text.TextUtils;

/**
 * Checks on values the page sends.
 */
public class H5Util {

    /** "0" (the default colour) or a #RRGGBB / #RRGGBBAA / #AARRGGBB text. */
    public static boolean isColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        return "0".equals(color) || color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }
}
