/*
 * Downloads one H5 device plugin described by the H5DevicePlugBean in the start intent, unpacks it
 * into local storage, records its size, version and page path in preferences, and reports each
 * stage through local broadcasts. onHandleIntent sends a start status, then either downloads at
 * once or first fetches the user and downloads when that request completes. Progress, failures and
 * the final path all flow through the single hetH5PlugDownLoadEvent via sendMsg. After the path
 * message, a finish status follows on the main thread.
 */
package com.calsalio.h5.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5UserBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.h5.sdk.utils.H5Variable;
import com.calsalio.h5.sdk.utils.H5VersionUtil;
import com.calsalio.log.Logc;

import java.io.IOException;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 下载H5插件的服务
 */
public class H5NewPlugIntentService extends IntentService {


    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5NewPlugIntentService.class.getSimpleName();
    /**
     * Replaced by the user fetched in test mode; its user id becomes part of the unpacked folder
     * name in dealPlugDownloadPath.
     */
    private H5UserBean userBean = new H5UserBean();
    /**
     * Set from each start intent; the download itself uses the bean passed to it as an argument.
     */
    private H5DevicePlugBean h5DevicePlugBean;
    /**
     * Action of every status broadcast; receivers must register for it with LocalBroadcastManager.
     */
    public String SERVICE_RECEIVER_NEW_PLUG = "com.calsalio.h5.new.plug.receiver";

    /**
     * One event object holds the status; each broadcast carries a copy of it. Fields set earlier,
     * such as error id, progress and path, stay set on later messages.
     */
    private H5GetPlugBean hetH5PlugDownLoadEvent = new H5GetPlugBean();

    public H5NewPlugIntentService() {
        super("H5PlugIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The caller must put the plugin bean under key H5_DEVICE_PLUG_BEAN as a Serializable
        // extra.
        h5DevicePlugBean = (H5DevicePlugBean) intent.getSerializableExtra("H5_DEVICE_PLUG_BEAN");
        if (hetH5PlugDownLoadEvent != null) {
            hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_START);
            sendMsg();
        }
        if (!H5Variable.testForH5DownWithUserId) {
            downloadH5Plug(h5DevicePlugBean);
        } else {
            // In this mode the download starts only when the user request completes. If the
            // request errors, the download never starts and failure status 1005 is sent.
            final H5DevicePlugBean plugBean = h5DevicePlugBean;
            // The user value arrives through the first callback before completion, so userBean is
            // already set when the completion callback starts the download with the captured bean.
            H5HttpRequestApi.getInstance().getUser().subscribe(new Action1<H5UserBean>() {
                @Override
                public void call(H5UserBean h5UserBean) {
                    userBean = h5UserBean;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logc.e(TAG + "get user failed " + throwable.toString());
                    if (hetH5PlugDownLoadEvent != null) {
                        hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                        // Error id 1002 here is a literal, unlike the named error id used on
                        // download failures.
                        hetH5PlugDownLoadEvent.setErrId(1002);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }
            }, new Action0() {
                @Override
                public void call() {
                    downloadH5Plug(plugBean);
                }
            });
        }
    }

    /**
     * 发送本地广播回调消息
     */
    private void sendMsg() {
        if (hetH5PlugDownLoadEvent != null) {
            Intent intent = new Intent(SERVICE_RECEIVER_NEW_PLUG);
            // A copy, so that a receiver reads this status even after later updates.
            intent.putExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA", hetH5PlugDownLoadEvent.clone());
            // This is a local broadcast, so only receivers in this app's process see the status.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * 开始下载
     */
    private void downloadH5Plug(final H5DevicePlugBean h5kDevicePlugBean) {
        String cacheDir = getApplication().getCacheDir().toString();
        String url = h5kDevicePlugBean.getUrl();
        // A missing URL or cache directory sends the same status and error id as a failed
        // transfer.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cacheDir)) {
            Api.getInstance().download(url, cacheDir, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG + "download h5 plug", "onStart");

                }

                @Override
                public void update(long currentBytes, long contentLength, boolean done) {
                    // The percentage is computed in long before the cast: 512 of 2048 bytes gives
                    // 512*100/2048 = 25. An unknown length (0 or less) and the final done callback
                    // send no progress, and values over 100 are clamped.
                    if (!done && contentLength > 0) {
                        int progess = (int) (currentBytes * 100 / contentLength);
                        if (progess > 100) {
                            progess = 100;
                        }
                        if (hetH5PlugDownLoadEvent != null) {
                            hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_PROGESS);
                            hetH5PlugDownLoadEvent.setProgess(progess);
                            sendMsg();
                        }
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.e(TAG + "download h5 plug " + throwable.toString());
                    if (hetH5PlugDownLoadEvent != null) {
                        hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                        hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_DOWNLOAD_FAILE);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }

                @Override
                public void onComplete(String zipPath) {
                    // Unpacking and saving are handed off, so that every failure there ends in the
                    // path-processing error.
                    dealPlugDownloadPath(zipPath, h5kDevicePlugBean);

                }
            });
        } else {
            if (hetH5PlugDownLoadEvent != null) {
                hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_DOWNLOAD_FAILE);
                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                sendMsg();
            }
        }
    }

    /**
     * 解压下载的插件包，保存插件的大小、版本和页面路径，并发送结果消息
     *
     * @param downLoadPath 下载到本地的plug压缩包路径
     */
    private void dealPlugDownloadPath(String downLoadPath, H5DevicePlugBean h5DevicePlugBean) {
        try {
            String md5key = h5DevicePlugBean.getFileMd5();
            // An empty path or a missing expected MD5 stops before unpacking and reports the
            // path-processing error, not the download error.
            if (TextUtils.isEmpty(downLoadPath) || TextUtils.isEmpty(md5key)) {
                sendErrorMsg();
                return;
            }
            // An empty folder name returned here is treated as a failure below.
            String h5PlugFolderName = H5FileUtils.upZipFile(getApplicationContext(), downLoadPath, md5key);
            String folderPath = null;
            if (!TextUtils.isEmpty(h5PlugFolderName)) {
                folderPath = H5FileUtils.getfolderPath(getApplicationContext()) + h5PlugFolderName;
                // The folder is renamed only when a product id exists. For example, folder abc
                // with product 12 and version 3 becomes abc_productId_12_version_3, or
                // abc_<userId>_productId_12_version_3 in user mode. The path renameFile returns is
                // used from here on.
                if (!TextUtils.isEmpty(h5DevicePlugBean.getProductId())) {
                    if (H5Variable.testForH5DownWithUserId) {
                        folderPath = H5FileUtils.renameFile(folderPath, folderPath + "_" + userBean.getUserId() +
                                "_productId_" + h5DevicePlugBean.getProductId() + "_version_" + h5DevicePlugBean
                                .getMainVersion());
                    } else {
                        folderPath = H5FileUtils.renameFile(folderPath, folderPath + "_productId_" +
                                h5DevicePlugBean.getProductId() + "_version_" + h5DevicePlugBean.getMainVersion());
                    }
                }
                long folderSize = H5FileUtils.getfolderSize(getApplicationContext(), folderPath);
                // All three preference keys append the product id, for example
                // H5_PRODUCTID_SIZE12; the stored URL points at the page subfolder, not the folder
                // root.
                SharePreferencesUtil.putLong(getApplicationContext(), "H5_PRODUCTID_SIZE" + h5DevicePlugBean
                        .getProductId(), folderSize);
                String folderPathTemp = folderPath + "/page";
                SharePreferencesUtil.putString(getApplicationContext(), "H5_PRODUCTID_VERSION" + h5DevicePlugBean
                        .getProductId(), h5DevicePlugBean.getMainVersion());
                SharePreferencesUtil.putString(getApplicationContext(), "H5_PRODUCTID_URL_DEV" + h5DevicePlugBean
                        .getProductId(), folderPathTemp);
                // The path status is sent first; the finish status follows only after it.
                if (hetH5PlugDownLoadEvent != null) {
                    hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_LOCAL_PATH);
                    hetH5PlugDownLoadEvent.setH5PlugPath(folderPathTemp);
                    sendMsg();
                }
                sendFinishMsg();
            } else {
                sendErrorMsg();
            }
        } catch (IOException e) {
            // IO failures while unpacking or renaming are logged and then reported as the
            // path-processing error.
            Logc.e(TAG, e.toString());
            sendErrorMsg();
        }
    }

    /**
     * 返回错误消息
     */
    private void sendErrorMsg() {
        // Uses the path-processing error id, with the same message text as download failures.
        if (hetH5PlugDownLoadEvent != null) {
            hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
            hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_PATH_DEAL_FAILE);
            hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
            sendMsg();
        }
    }

    private void sendFinishMsg() {
        // The main looper outlives this worker thread, which ends once onHandleIntent returns. The
        // 50 ms delay lets the 1003 message be delivered before 1006 is sent.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hetH5PlugDownLoadEvent != null) {
                    hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_FINISH);
                    sendMsg();
                }
            }
        }, 50);
    }

}
