package com.calsalio.bind.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * MIUI (Xiaomi) phones keep the camera permission in their own editor, not in the app settings.
 */
public class MiuiUtils {

    /**
     * True when the system property ro.miui.ui.version.name is set.
     */
    public static boolean isMIUI() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens MIUI's permission editor for this app; falls back to the app's details page.
     */
    public static void jumpToPermissionsEditorActivity(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            details.setData(android.net.Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(details);
        }
    }
}
