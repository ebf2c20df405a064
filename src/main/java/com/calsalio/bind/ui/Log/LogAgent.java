/*
 * Static hooks for analytics events and activity resume and pause; setEnable stores one
 * process-wide flag shared by all callers.
 */
package com.calsalio.bind.ui.Log;

import android.content.Context;

public class LogAgent {
    private static boolean enable;

    public static void setEnable(boolean enable) {
        LogAgent.enable = enable;
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

}
