/*
 * Two time helpers. One asks the cloud host for its clock through the HTTP Date header. The other
 * rewrites UTC date-time stamps found anywhere in a text into UTC+8.
 */
package com.calsalio.basic.utils;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.log.Logc;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeUtils {

    /**
     * Matches only the full 19-character form with two-digit fields, so shorter stamps or ISO
     * stamps with a "T" separator are left untouched.
     */
    private static final Pattern DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    /**
     * Server time in ms from the Date header of the cloud host; local time when it can't be read.
     */
    public static Long getNetTime() {
        HttpURLConnection conn = null;
        try {
            // This is a blocking network call, so it must run off the main thread. Otherwise
            // Android's main-thread network check throws, and the catch falls back to local time.
            conn = (HttpURLConnection) new URL(AppGlobalHost.getHost()).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.connect();
            // getDate is 0 when the response has no Date header, and the check below sends that
            // case to the local-clock fallback.
            long date = conn.getDate();
            if (date > 0) {
                return date;
            }
        } catch (Exception e) {
            Logc.w("getNetTime: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Rewrites each "yyyy-MM-dd HH:mm:ss" UTC time in a text as Beijing time (UTC+8).
     */
    public static String utc2BeiJingTime(String text) {
        if (text == null) {
            return null;
        }
        // The formatters are created per call, so concurrent callers never share SimpleDateFormat
        // state.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        beijing.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Matcher m = DATE_TIME.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String converted = m.group();
            try {
                Date date = utc.parse(converted);
                // For example, a UTC 16:30:00 becomes 00:30:00 on the following day.
                converted = beijing.format(date);
            } catch (ParseException e) {
                // keep the text as it is
            }
            m.appendReplacement(sb, converted);
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
