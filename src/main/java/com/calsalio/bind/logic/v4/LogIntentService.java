/*
 * Background service that, when enabled, collects the device's logcat buffer under a header of
 * phone information and passes the text to LogApi.uploadString. startService queues a request only
 * when a context is given and the on flag is set. onCreate gathers the phone info once per service
 * instance, and each handled intent then runs the dump and upload on the IntentService worker
 * thread.
 */
package com.calsalio.bind.logic.v4;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.bind.logic.utils.SysUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogIntentService extends IntentService {
    /**
     * Defaults to false, so startService does nothing until this is set.
     */
    public static boolean on;
    String sys;

    public LogIntentService() {
        super("LogIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sys = SysUtil.getPhoneAllInfo(this);
    }

    private static final String ACTION_UPLOAD_LOG = "com.calsalio.bind.logic.v4.action.FOO";

    public static void startService(Context context) {
        if (context == null || !on) {
            return;
        }

        Intent intent = new Intent(context, LogIntentService.class);
        intent.setAction(ACTION_UPLOAD_LOG);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            uploadLog();
        }
    }

    // dumps the logcat buffer together with the phone info and uploads it
    private void uploadLog() {
        Runtime runtime = null;
        Process proc = null;
        BufferedReader bufferedReader = null;


        StringBuffer sb = new StringBuffer();

        if (!TextUtils.isEmpty(sys)) {
            sb.append(sys + "\r\n");
        }

        try {
            runtime = Runtime.getRuntime();
            // The -d option makes logcat print the current buffer and exit, so the read loop ends
            // instead of blocking; "time" timestamps each line.
            proc = runtime.exec("logcat -d time");

            bufferedReader = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line != null) {
                    sb.append(line + "\r\n");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Both branches upload from finally, so whatever was collected is still sent, even
            // only the phone info after a failed exec.
            if (proc != null) {
                proc.destroy();
                LogApi.uploadString(sb.toString());
            } else {
                LogApi.uploadString(sb.toString());
            }
        }
    }
}
