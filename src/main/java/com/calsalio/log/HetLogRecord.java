/*
 * Keeps the log SDK's process-wide setup in one lazily created singleton: a context, the root
 * folder for logs, per-category switches and whether logs are uploaded. setLogDir takes its own
 * context, so it may run before init. init stores the application context and decides whether
 * uploading is allowed. startUploadService then starts the upload service by action unless
 * uploading is off, and stopUploadService stops that same Intent.
 */
package com.calsalio.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.log.utils.HetLogFileUtil;
import com.calsalio.log.utils.HetLogSDCardUtil;

public class HetLogRecord {

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile HetLogRecord mLogRecord;
    private static String mLogROOTPath;
    public Context mContext;

    public static final String TAG = "HetLogSdk";
    /**
     * Per-category switches shared across the process; of these, this class writes only
     * isInitSuccess.
     */
    public static boolean isErrorLogAvailable = true;
    public static boolean isInfoLogAvailable = true;
    public static boolean isDebugLogAvailable = true;
    public static boolean isPageLogAvailable = true;
    public static boolean isEventLogAvailable = true;
    public static boolean isLogcExceptionAvailable = true;
    public static boolean isInitSuccess = false;
    private Intent intent;
    private static boolean isUploadNow = true;


    private HetLogRecord() {
    }


    public static HetLogRecord getInstance() {
        if (mLogRecord == null) {
            synchronized (HetLogRecord.class) {
                if (mLogRecord == null) {
                    mLogRecord = new HetLogRecord();
                }
            }
        }
        return mLogRecord;
    }


    public Context getApplicationContext() {
        if (mContext == null) {
            Logc.e(TAG, "context can not be null!");
            return null;
        }
        // mContext is public, so it can hold an Activity set from outside; it is swapped for the
        // application context so the singleton keeps no Activity.
        if (mContext instanceof Activity) {
            mContext = mContext.getApplicationContext();
        }
        return mContext;
    }


    /**
     * 由于在初始化之前，就要设置日志的地址，所以必须提供context参数单独，不能等到init的时候的到context
     * @param context :可以为null
     * @param path:如果为空,则默认为sdcard的目录下，具体看HetLogSDCardUtil.getDefaultRootPath
     */
    public HetLogRecord setLogDir(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            mLogROOTPath = HetLogSDCardUtil.getDefaultRootPath(context);
        } else {
            mLogROOTPath = path;
        }
        return this;
    }

    public String getLogROOTPath() {
        // Returns null until a context exists, even when setLogDir has already stored a path.
        if (mContext == null) {
            Logc.e(TAG, "context can not be null!");
            return null;
        }
        if (TextUtils.isEmpty(mLogROOTPath)) {
            mLogROOTPath = HetLogSDCardUtil.getDefaultRootPath(mContext);
        }
        return mLogROOTPath;
    }


    /**
     * 必须要有context,后面需要用它启动上传服务
     *
     * @param context
     */
    public void init(Context context) {
        if (context == null) {
            Logc.e(TAG, "context can not be null!");
            return;
        }
        // Only the application context is kept, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        isInitSuccess = true;
        Logc.e(TAG, "HetLogSdk initSuccess");

        //是否允许上传
        isUploadNow = !HetLogFileUtil.checkUploadBehindDoorTag();
        // isUploadNow is static, so this decision holds for the whole process until init runs
        // again.
        if(!isUploadNow){//后门打开，不传后台
            Logc.DEBUG = true;//控制台有n多日志，便于方便调试
        }
    }

    /**
     * 开启日志上传服务，记得在Application的onCreate中启动
     */
    public void startUploadService(){

        if (mContext == null) {
            Logc.e(TAG, "context can not be null!");
            return;
        }
        if (!isUploadNow) {
            Logc.e(TAG, "because of testing, need not upload ");
            return;
        }



        intent = new Intent("com.calsalio.log.action.startLogUploadService");
        // setPackage limits the action to this app's own package, which Android requires since API
        // 21 before it starts a service from an Intent that names only an action.
        intent.setPackage(mContext.getPackageName());
        mContext.startService(intent);
    }

    /**
     * 停止日志服务
     */
    public void stopUploadService() {
        // Does nothing unless startUploadService passed its checks on this instance, because
        // intent is assigned only there.
        if (mContext != null && intent != null)
            mContext.stopService(intent);
    }
}
