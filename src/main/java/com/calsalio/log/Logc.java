/*
 * Routes log calls to logcat and to record files. Error calls always reach logcat, while warnings,
 * info and debug reach it only when DEBUG is set. Recording is gated per level by HetLogRecord
 * flags. For w, i and d only the four record tags are written, each into a folder of the same
 * name. Errors without a record tag go to the crash log folder. write then checks that
 * HetLogRecord was initialised, stamps the local time and passes the line to the writer's
 * crash/warn or ex/info method.
 */
package com.calsalio.log;

import android.util.Log;

import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log facade: prints to logcat (errors always, the rest when DEBUG) and, once HetLogRecord is
 * initialised, records lines to files under <root>/HetLog/<folder>/.
 */
public class Logc {

    /**
     * Tags whose lines are also recorded in a folder of the same name.
     */
    public static class HetLogRecordTag {
        public static final String DEVICE_BIND_ERROR = "device_bind_error";
        public static final String INFO_WIFI = "info_wifi";
        public static final String WIFI_EX_LOG = "wifi_ex_log";
        public static final String INFO_BLUETOOTH = "info_bluetooth";
    }

    /**
     * Public and mutable; it only controls the logcat output of w, i and d, not recording.
     */
    public static boolean DEBUG = false;
    private static final String TAG = "Logc";

    public static void e(String msg) {
        e(TAG, msg, true);
    }

    public static void e(String msg, boolean record) {
        e(TAG, msg, record);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, true);
    }

    public static void e(String tag, String msg, boolean record) {
        // String.valueOf prints a null message as "null".
        Log.e(tag, String.valueOf(msg));
        if (record && HetLogRecord.isErrorLogAvailable) {
            // For example, e("info_wifi", "x") is written to the info_wifi folder and e("Foo",
            // "x") to CRASH_LOG.
            write(tag, msg, isRecordTag(tag) ? tag : LogConstant.CRASH_LOG, true);
        }
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
        // Stack traces ignore the tag for the folder, always go to the crash log and have their
        // own flag instead of a record parameter.
        if (HetLogRecord.isLogcExceptionAvailable) {
            write(tag, Log.getStackTraceString(tr), LogConstant.CRASH_LOG, true);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
        if (isRecordTag(tag) && HetLogRecord.isErrorLogAvailable) {
            // Warnings use the crash/warn writer even though they are written to the tag's own
            // folder.
            write(tag, msg, tag, true);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
        if (isRecordTag(tag) && HetLogRecord.isInfoLogAvailable) {
            write(tag, msg, tag, false);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
        if (isRecordTag(tag) && HetLogRecord.isDebugLogAvailable) {
            write(tag, msg, tag, false);
        }
    }

    private static boolean isRecordTag(String tag) {
        return HetLogRecordTag.DEVICE_BIND_ERROR.equals(tag) || HetLogRecordTag.INFO_WIFI.equals(tag)
                || HetLogRecordTag.WIFI_EX_LOG.equals(tag) || HetLogRecordTag.INFO_BLUETOOTH.equals(tag);
    }

    private static void write(String tag, String msg, String folder, boolean error) {
        // Files are written only after HetLogRecord.init.
        if (!HetLogRecord.isInitSuccess) {
            return;
        }
        // A new formatter on each call because SimpleDateFormat is not thread-safe; the time is
        // local.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
                + " " + tag + " " + msg;
        if (error) {
            HetLogWriterImpl.getInstance().writeCrashAndWarnLog(line, folder);
        } else {
            HetLogWriterImpl.getInstance().writeExAndInfoLog(line, folder);
        }
    }
}
