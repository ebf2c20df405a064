/*
 * Checks whether the common H5 package for the current app sign needs updating and, if so,
 * downloads and unpacks it in the background. The app sign is read from preferences under
 * CURRENT_APP_SIGN, and the installed version is stored under the app sign itself as the key. A
 * server query returns the latest package. When nothing is installed, or the server's main version
 * is higher, downloadComSdk fetches the zip into the cache directory, unpacks it, and records its
 * version and folder size.
 */
package com.calsalio.h5.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.H5DeviceSdkBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.mvp.model.H5VersionSdkModel;
import com.calsalio.h5.sdk.utils.H5FileCompareUtil;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;

import java.io.IOException;

import rx.functions.Action1;

public class H5ComIntentService extends IntentService {

    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComIntentService.class.getSimpleName();
    /**
     * Holds the installed version, read in checkH5ComSdk and compared later inside the
     * subscription callback; null or empty means nothing is installed yet.
     */
    private String curH5ComVersion = null;

    public H5ComIntentService() {
        super("H5PlugIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time; the intent's contents are
        // not read.
        initData();
    }

    public void initData() {
        checkH5ComSdk();
    }

    public void checkH5ComSdk() {
        //getAppSign
        String appSign = SharePreferencesUtil.getString(getApplicationContext(), "CURRENT_APP_SIGN");
        //对比common版本
        H5FileCompareUtil.judgeCommonFolderChange(getApplicationContext(), appSign);
        // Each app sign keys its own installed version, so the comparison below always uses that
        // sign's entry.
        curH5ComVersion = SharePreferencesUtil.getString(getApplicationContext(), appSign);
        H5VersionSdkModel h5VersionSdkModel = new H5VersionSdkModel();
        h5VersionSdkModel.getH5VersionSdk(appSign).subscribe(new Action1<ApiResult<H5DeviceSdkBean>>() {
            @Override
            public void call(ApiResult<H5DeviceSdkBean> h5DeviceSdkBeanApiResult) {
                if (h5DeviceSdkBeanApiResult.getCode() == 0) {
                    H5DeviceSdkBean h5DeviceSdkBean = h5DeviceSdkBeanApiResult.getData();
                    if (h5DeviceSdkBean != null) {
                        // An empty stored version always triggers a download; otherwise the
                        // versions are compared as integers. For example, stored 3 against server
                        // 4 downloads, while 4 against 4 does nothing. Both strings must parse as
                        // int, or parseInt throws.
                        if (TextUtils.isEmpty(curH5ComVersion)) {
                            downloadComSdk(h5DeviceSdkBean);
                        } else if (Integer.parseInt(h5DeviceSdkBean.getMainVersion()) > Integer
                                .parseInt(curH5ComVersion)) {
                            downloadComSdk(h5DeviceSdkBean);
                        }
                    }
                } else {
                    // A non-zero result code is only logged; nothing is downloaded and the
                    // preferences stay unchanged.
                    Logc.e(TAG, "get h5 common error");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Code 100022707 is only logged at debug level. Other ApiException codes produce
                // no log, and any other throwable is logged as an error.
                if (throwable instanceof ApiException) {
                    int code = ((ApiException) throwable).getCode();
                    if (code == 100022707) {
                        Logc.d(TAG, ((ApiException) throwable).toString());
                        Logc.d(TAG, "h5 commmon is new version");
                    }
                } else {
                    Logc.e(TAG + "get h5 plug error", throwable.toString());
                }
            }
        });
    }

    /**
     * 下载H5 common sdk
     */
    private void downloadComSdk(final H5DeviceSdkBean h5DeviceSdkBean) {
        // The zip goes into the application cache directory; with an empty URL nothing happens.
        String cacheDir = getApplication().getCacheDir().toString();
        String url = h5DeviceSdkBean.getUrl();
        if (!TextUtils.isEmpty(url)) {
            Api.getInstance().download(url, cacheDir, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG, "on start download common zip");
                }

                @Override
                public void update(long currentBytes, long contentLength, boolean done) {

                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.e("return url is " + throwable.toString());
                }

                @Override
                public void onComplete(String zipPath) {
                    Logc.d(TAG, "on finish download common zip");
                    try {
                        final String md5key = h5DeviceSdkBean.getFileMd5();
                        // Clearing the version stored under the bean's app sign makes the next
                        // check see an empty version and download again.
                        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(md5key)) {
                            SharePreferencesUtil.putString(getApplicationContext(), h5DeviceSdkBean.getAppSign(), null);
                            return;
                        }
                        // upZipFile is given the expected MD5 and returns the unpacked folder
                        // name; an empty name is handled like a failed unpack.
                        String downLoadFolderName = H5FileUtils.upZipFile(getApplicationContext(), zipPath, md5key);
                        String folderPath = null;
                        if (!TextUtils.isEmpty(downLoadFolderName)) {
                            folderPath = H5FileUtils.getfolderPath(getApplicationContext()) + downLoadFolderName;
                            long folderSize = H5FileUtils.getfolderSize(getApplicationContext(), folderPath);
                            // The size is stored under H5_COMMON_SIZE plus the app sign and the
                            // version under the app sign itself, so the version is recorded only
                            // after unpacking succeeded.
                            SharePreferencesUtil.putLong(getApplicationContext(), "H5_COMMON_SIZE" + h5DeviceSdkBean.getAppSign(), folderSize);
                            SharePreferencesUtil.putString(getApplicationContext(), h5DeviceSdkBean.getAppSign(), h5DeviceSdkBean.getMainVersion());
                        } else {
                            SharePreferencesUtil.putString(getApplicationContext(), h5DeviceSdkBean.getAppSign(), null);
                        }
                    } catch (IOException e) {
                        Logc.e(TAG, e.toString());
                    }
                }
            });
        }
    }

}
