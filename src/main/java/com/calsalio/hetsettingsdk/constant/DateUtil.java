package com.calsalio.hetsettingsdk.constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the feedback screens.
 */
public class DateUtil {

    /** The date in pattern, in the local time zone; "" for null. */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The date of a text in pattern (local time zone), or null when it doesn't match. */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The date to show locally. The cloud's times are epoch milliseconds, which format() already
     * shows in the local zone, so the instant stays the same.
     */
    public static Date getLocalDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }
}
