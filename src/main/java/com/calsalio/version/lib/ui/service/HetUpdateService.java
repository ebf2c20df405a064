/*
 * A started service that runs one APK download at a time on a background thread. onStartCommand
 * ignores intents that carry no AppVersionBean or that arrive while the downloading flag is set.
 * Otherwise it picks a target file named after the package and mainVersion and hands the URL to
 * download on a new thread. download streams the response to that file with throttled progress
 * events. The thread then records the outcome, posts success or failure, and stops the service for
 * that start id.
 */
package com.calsalio.version.lib.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.event.HetApkUpdateEvent.ApkUpdateEventType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the APK of the "appVersion" extra into the "savePath" folder, posts its progress on
 * "het_event_update_download" and keeps the prefs the update screen reads (updating, apkUri,
 * appVersion).
 */
public class HetUpdateService extends Service {

    public static final String EVENT_DOWNLOAD = "het_event_update_download";

    /**
     * This flag is written on both the main thread and the download thread, which is why it is
     * volatile.
     */
    private volatile boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final AppVersionBean bean = intent == null ? null : (AppVersionBean) intent.getSerializableExtra("appVersion");
        if (bean == null || downloading) {
            // With START_NOT_STICKY, a killed service is not recreated unless new start intents
            // arrive, so an interrupted download is not resumed.
            return START_NOT_STICKY;
        }
        downloading = true;
        SharePreferencesUtil.putBoolean(this, "updating", true);
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback uses
        // the same folder name under internal files.
        File dir = getExternalFilesDir(intent.getStringExtra("savePath"));
        if (dir == null) {
            dir = new File(getFilesDir(), String.valueOf(intent.getStringExtra("savePath")));
        }
        // For example, mainVersion 25 gives a file named <package>_25.apk.
        final File apk = new File(dir, getPackageName() + "_" + bean.getMainVersion() + ".apk");
        new Thread(() -> {
            boolean ok = download(bean.getUrl(), apk);
            // "updating" is cleared before the outcome prefs are written, whatever the result.
            SharePreferencesUtil.putBoolean(this, "updating", false);
            if (ok) {
                SharePreferencesUtil.putString(this, "apkUri", apk.getAbsolutePath());
                // mainVersion is parsed into an int for storage.
                SharePreferencesUtil.putInt(this, "appVersion", Integer.parseInt(bean.getMainVersion()));
                post(ApkUpdateEventType.DOWNLOAD_SUCCESS, apk.length(), apk.length());
            } else {
                // Deleting the file means a failed or short download leaves no partial APK behind.
                apk.delete();
                post(ApkUpdateEventType.DOWNLOAD_FAIL, 0, 0);
            }
            downloading = false;
            // stopSelf(startId) stops the service only if no later start has arrived since.
            stopSelf(startId);
        }, "het-apk-download").start();
        return START_NOT_STICKY;
    }

    private boolean download(String url, File apk) {
        try {
            apk.getParentFile().mkdirs();
            // execute blocks this worker thread until the response headers arrive; each download
            // builds its own OkHttpClient.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // Closing the response releases the connection when there is nothing to stream.
                response.close();
                return false;
            }
            // contentLength is -1 when the server sends no length.
            long total = body.contentLength();
            long progress = 0;
            long posted = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    progress += n;
                    // at most one event per 100 ms, so the main thread's queue keeps up; an
                    // unknown length gives none
                    if (total > 0 && System.nanoTime() - posted >= 100_000_000L) {
                        posted = System.nanoTime();
                        post(ApkUpdateEventType.DOWNLOADING, progress, total);
                    }
                }
            }
            // With a known length, the download succeeds only when every byte arrived: total
            // 5,000,000 with progress 4,990,000 returns false and the file is deleted. An unknown
            // length accepts whatever arrived.
            return total <= 0 || progress == total;
        } catch (Exception e) {
            Logc.e("apk download failed", e);
            return false;
        }
    }

    private void post(ApkUpdateEventType type, long progress, long total) {
        // Each call builds a new event under EVENT_DOWNLOAD and is made from the download thread.
        RxManage.getInstance().post(EVENT_DOWNLOAD, new HetApkUpdateEvent(type, progress, total));
    }
}
