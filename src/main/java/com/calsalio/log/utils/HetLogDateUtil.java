/*
 * Gives the current time as UTC text with a new formatter on each call; for example, 08:30 local
 * time in UTC+8 prints as 00:30.
 */
package com.calsalio.log.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HetLogDateUtil {

    /**
     * The current time in UTC, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getUTCTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
