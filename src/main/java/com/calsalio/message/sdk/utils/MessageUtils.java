/*
 * Static helpers for the message screens: shortening a text, a relative time label built from the
 * system clock and default time zone, and the app's custom title or icon of a message type read
 * from shared preferences.
 */
package com.calsalio.message.sdk.utils;

import android.content.Context;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.constant.MessageConstant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageUtils {

    /**
     * Milliseconds; the L suffix makes the products long.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Cuts str to at most len characters and marks the cut with "..."; null gives "".
     */
    public static String limitStrLength(String str, int len) {
        if (str == null) {
            return "";
        }
        if (str.length() <= len) {
            return str;
        }
        // Example: "abcdef" with len 3 gives "abc...", so the result can be len + 3 characters; a
        // negative len throws from substring.
        return str.substring(0, len) + "...";
    }

    /**
     * Just now (under a minute, or ahead of this clock), n min ago, n hours ago (today),
     * yesterday HH:mm, MM-dd this year, else yyyy-MM-dd.
     */
    public static String getFriendlyTime(Context context, Date date) {
        long now = System.currentTimeMillis();
        long time = date.getTime();
        long diff = now - time;
        if (diff < MINUTE) {
            return context.getString(R.string.common_msg_time_just_now);
        }
        if (diff < HOUR) {
            // Whole minutes, rounded down: 150 seconds ago gives 2.
            return context.getString(R.string.common_msg_time_minutes_ago, (int) (diff / MINUTE));
        }
        // Midnight today, in the default time zone.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (time >= day.getTimeInMillis()) {
            // Example: at 14:30, a message from 09:10 today is 5 h 20 min old and shows 5.
            return context.getString(R.string.common_msg_time_hours_ago, (int) (diff / HOUR));
        }
        // Read before stepping back a day: on 1 January the calendar would move to last year and
        // make last year's dates show as MM-dd.
        int thisYear = day.get(Calendar.YEAR);
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The calendar now holds yesterday's midnight, so anything from then until today's
        // midnight is yesterday.
        if (time >= day.getTimeInMillis()) {
            return context.getString(R.string.common_msg_time_yesterday,
                    new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date));
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern = then.get(Calendar.YEAR) == thisYear ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The app's own title (which 1) or icon (which 2) of a message type, set through
     * MessageDelegate.setCustomMessage; "" when unset.
     */
    public static String findCustomValue(Context context, int type, int which) {
        String key;
        // Any which other than 1 picks the icon key; an unlisted type returns "" without reading
        // preferences.
        switch (type) {
            case MessageConstant.MSG_TYPE_SYS_INT:
                key = which == 1 ? MessageConstant.SYS_MSG_TITLE_NAME : MessageConstant.SYS_MSG_TITLE_ICON;
                break;
            case MessageConstant.MSG_TYPE_FRI_INT:
                key = which == 1 ? MessageConstant.FRIEND_MSG_TITLE_NAME : MessageConstant.FRIEND_MSG_TITLE_ICON;
                break;
            case MessageConstant.MSG_TYPE_DEV_INT:
                key = which == 1 ? MessageConstant.DEVICED_MSG_TITLE_NAME : MessageConstant.DEVICED_MSG_TITLE_ICON;
                break;
            case MessageConstant.MSG_TYPE_INV_INT:
            // Invite and operation types share the posts keys.
            case MessageConstant.MSG_TYPE_OPE_INT:
                key = which == 1 ? MessageConstant.POSTS_MSG_TITLE_NAME : MessageConstant.POSTS_MSG_TITLE_ICON;
                break;
            default:
                return "";
        }
        String value = SharePreferencesUtil.getString(context, key);
        return value == null ? "" : value;
    }
}
