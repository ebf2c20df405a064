/*
 * Sends BLE log lines to Logc under the tag "ble". The throwable form appends the throwable's
 * toString and passes no stack trace.
 */
package com.calsalio.bluetoothbase.utils;

import com.calsalio.log.Logc;

public class BleLog {
    private static final String TAG = "ble";

    public static void i(String msg) {
        Logc.i(TAG, msg);
    }

    public static void e(String msg) {
        Logc.e(TAG, msg, false);
    }

    public static void e(String msg, Throwable tr) {
        Logc.e(TAG, msg + ": " + tr, false);
    }
}
