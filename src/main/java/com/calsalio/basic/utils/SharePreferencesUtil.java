/*
 * Thin wrappers over one private SharedPreferences file. Each put commits with apply, which
 * updates the in-memory values at once and writes to disk in the background, so a following get in
 * the same process already sees the new value.
 */
package com.calsalio.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings in one SharedPreferences file.
 */
public class SharePreferencesUtil {

    private static final String NAME = "het_share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * "" when absent.
     */
    public static String getString(Context context, String key) {
        // A stored empty string reads the same as an absent key.
        return sp(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * -1 when absent.
     */
    public static long getLong(Context context, String key) {
        // A stored -1 cannot be told apart from an absent key.
        return sp(context).getLong(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * -1 when absent.
     */
    public static int getInt(Context context, String key) {
        // Uses the same -1 default as getLong, so a stored -1 also reads as absent.
        return sp(context).getInt(key, -1);
    }
}
