/*
 * Builds one line of device facts for a bind log: the model, brand, Android release and SDK level,
 * the app's package and version, and the current WiFi SSID.
 */
package com.calsalio.bind.logic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Phone and app facts for the bind log.
 */
public class SysUtil {
    public static String getPhoneAllInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("model=").append(Build.MODEL)
                .append(" brand=").append(Build.BRAND)
                .append(" android=").append(Build.VERSION.RELEASE)
                .append(" sdk=").append(Build.VERSION.SDK_INT);
        // If the package lookup fails, the line still carries the package name, just without its
        // version.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append(" app=").append(context.getPackageName()).append(' ').append(pi.versionName);
        } catch (Exception e) {
            sb.append(" app=").append(context.getPackageName());
        }
        sb.append(" ssid=").append(Utils.getSSid(context));
        return sb.toString();
    }
}
