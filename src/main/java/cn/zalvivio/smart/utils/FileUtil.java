package cn.zalvivio.smart.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Small caches kept in SharedPreferences: file is the preference file, key the entry.
 */
public class FileUtil {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void saveCacheToPreference(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    /**
     * The stored text, or "" when there is none.
     */
    public static String getCacheFromPreference(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    public static void saveCacheTimeToPreference(Context context, String file, String key, long time) {
        prefs(context, file).edit().putLong(key, time).apply();
    }

    /**
     * The stored time in ms, or 0 when there is none.
     */
    public static long getCacheTimeFromPreference(Context context, String file, String key) {
        return prefs(context, file).getLong(key, 0);
    }

    public static void saveStringCacheToPreference(Context context, String file, String key, Set<String> values) {
        prefs(context, file).edit().putStringSet(key, new HashSet<String>(values)).apply();
    }

    /**
     * The stored set, never null; the caller may change the returned set freely.
     */
    public static Set<String> getStringCacheFromPreference(Context context, String file, String key) {
        Set<String> set = prefs(context, file).getStringSet(key, null);
        return set == null ? new HashSet<String>() : new HashSet<String>(set);
    }
}
