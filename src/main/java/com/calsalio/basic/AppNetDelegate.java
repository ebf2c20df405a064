/*
 * Keeps the Application and configures the shared OkHttpManager, with an HTTPS variant that also
 * installs certificates. Both variants set connect, read and write timeouts of 15000 and register
 * a new HetProgressDlg as the loading listener on every call. The stored Application backs
 * getAppContext and the http_version lookup, and onTerminate clears the RxBus events.
 */
package com.calsalio.basic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.dlg.HetProgressDlg;

/**
 * 功    能: 所有外部接口的入口
 */

public class AppNetDelegate {


    /**
     * application
     */
    private static Application app;



    public static Context getAppContext() {
        if (app == null) {
            return null;
        }

        return app.getApplicationContext();
    }


    /**
     * 初始化
     *
     * @param application
     */
    public static void initOkHttps(Application application) {
        app = application;
        OkHttpManager.setCertificates();
        OkHttpManager.setConnectTimeout(15000);
        OkHttpManager.setReadTimeout(15000);
        OkHttpManager.setWriteTimeout(15000);
        OkHttpManager.addNetworkLoadingListener(new HetProgressDlg());

    }

    /**
     * 初始化OKhttp
     *
     */
    public static void initOkHttp(Application application) {
        app = application;
        OkHttpManager.setConnectTimeout(15000);
        OkHttpManager.setReadTimeout(15000);
        OkHttpManager.setWriteTimeout(15000);
        OkHttpManager.addNetworkLoadingListener(new HetProgressDlg());

    }


    /**
     * 换去Http版本,app.string 里面
     *
     * @return
     */
    public static String getHttpVersion() {
        if (app != null) {
            // The resource comes from the net module's R class; an empty value falls through to
            // "v1".
            String httpVersion = app.getString(com.calsalio.basic.net.R.string.http_version);

            if (!TextUtils.isEmpty(httpVersion))
                return httpVersion;
        }

        return "v1";
    }

    /**
     * 释放
     */
    public static void onTerminate() {
        RxBus.getInstance().clearEvent();
    }

    /**
     * 是否为开放平台
     */
    public static boolean IS_OPEN_PLATFORM;
}
