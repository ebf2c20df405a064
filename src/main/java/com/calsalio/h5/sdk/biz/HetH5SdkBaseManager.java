/*
 * Process-wide singleton that starts the X5 engine and stores the app sign in shared preferences.
 * It also passes cache switching and clearing on to WebviewCacheManager.
 */
package com.calsalio.h5.sdk.biz;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.QbSdk;

/**
 * h5base lib operate manager
 */

public class HetH5SdkBaseManager {
    private final String TAG = COMMON_TAG + HetH5SdkBaseManager.class.getSimpleName();
    /**
     * Public and not final; TAG here and in H5WebviewManager read it when each instance is built.
     */
    public static String COMMON_TAG = "heth5sdk";
    private static volatile HetH5SdkBaseManager instance;

    private HetH5SdkBaseManager() {

    }

    /**
     * Double-checked locking on the class; the volatile field keeps other threads from seeing a
     * half-built instance.
     */
    public static HetH5SdkBaseManager getInstance() {
        if (instance == null) {
            synchronized (HetH5SdkBaseManager.class) {
                if (instance == null) {
                    instance = new HetH5SdkBaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * init
     */
    public void inith5Sdk(Context context,String appSign) {
        // The engine starts before appSign is checked, so an empty sign still starts X5 and then
        // throws.
        initX5(context);
        if (TextUtils.isEmpty(appSign)) {
            Logc.e(TAG, "appSign null");
            throw new IllegalArgumentException("appSign is null");
        } else {
            SharePreferencesUtil.putString(context, "CURRENT_APP_SIGN", appSign);
        }


    }

    private void initX5(Context context){
        QbSdk.PreInitCallback callback=new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Logc.d("app", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // Only the application context is handed on; the callback only logs the result of view
        // init.
        QbSdk.initX5Environment(context.getApplicationContext(), callback);
    }



    /**
     * set webview is use cache
     *
     * @param isCache
     */
    public void setWebviewCache(boolean isCache) {
        // H5WebviewManager reads this flag in initWebView, so it affects only WebViews set up
        // after the call.
        WebviewCacheManager.getInstance().setCache(isCache);
    }


    public void clearCache(Context context){
        WebviewCacheManager.getInstance().clearWebViewCache(context);
    }
}
