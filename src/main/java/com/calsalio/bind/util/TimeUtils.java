package com.calsalio.bind.util;

import java.util.TimeZone;

/**
 * Time helpers of the bind requests.
 */
public class TimeUtils {
    /**
     * The phone's offset from UTC in minutes, now (e.g. "480" for UTC+8).
     */
    public static String getTimeZoneDiff() {
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
    }
}
