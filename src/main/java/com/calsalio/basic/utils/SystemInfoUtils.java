package com.calsalio.basic.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.calsalio.basic.AppNetDelegate;

/**
 * Facts about the phone and the app sent with requests.
 */
public class SystemInfoUtils {

    public static String getModelName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * "WIFI", the mobile subtype name (e.g. "LTE"), or "" when offline.
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
    }

    /**
     * e.g. "cn.zalvivio.smart/1.0 (Android 15; Pixel) appId/30689".
     */
    public static String getUserAgent(Context context, String appId) {
        String app = "";
        if (context != null) {
            app = context.getPackageName();
            try {
                app += "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // package name only
            }
        }
        return app + " (Android " + Build.VERSION.RELEASE + "; " + getModelName() + ") appId/" + appId;
    }

    /**
     * The cookie that carries the strategy the server gave (AppDelegate stores it as "strategy").
     */
    public static String getClifeStrategy() {
        Context context = AppNetDelegate.getAppContext();
        if (context == null) {
            return "";
        }
        String strategy = SharePreferencesUtil.getString(context, "strategy");
        return TextUtils.isEmpty(strategy) ? "" : "HetTest=" + strategy;
    }
}
