/*
 * Shows a toast from a message string or a string resource, long by default or short on request.
 * Every path ends in show, which drops a null context or empty text and builds the toast on the
 * application context rather than the caller's.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts on the application context; empty messages are not shown.
 */
public class CommonToast {

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, int resId) {
        // The null check has to come before getString, because resolving the resource id needs the
        // context.
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_LONG);
        }
    }

    public static void showShortToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String message, int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
