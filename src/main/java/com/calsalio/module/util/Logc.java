package com.calsalio.module.util;

/**
 * Log lines of the module layer, handed on to the shared log.
 */
public class Logc {
    private static final String TAG = "module";

    public static void i(String msg) {
        com.calsalio.log.Logc.i(TAG, msg);
    }

    public static void e(String msg) {
        com.calsalio.log.Logc.e(TAG, msg, false);
    }
}
