/*
 * Static entry point that wires the app's shared services from one Application object. Call init
 * or initHttp first. They keep the Application, set up the HTTP client through AppNetDelegate,
 * start Fresco and create the ACache. They also hand the network time to TokenManager on a
 * background thread. Database calls go to AppSqliteDelegate with the kept Application, and the
 * host and credential setters write into AppGlobalHost and AppConstant statics. The chosen server
 * environment is saved in the ACache under "switchNet", which isTestHost, isPreHost and
 * isReleaseHost read back when the host prefix does not decide.
 */
package com.calsalio.basic;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.calsalio.basic.base.NetWorkSwitchActivity;
import com.calsalio.basic.base.helper.INetWorkChangeCallback;
import com.calsalio.basic.base.helper.INetWorkChangeListener;
import com.calsalio.basic.base.helper.InternetManaeger;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.UserLoginStatusManager;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.StrategyBean;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.DateTimeUtils;
import com.calsalio.basic.utils.ImagePipelineConfigUtils;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

/**
 * 功    能: 所有外部接口的入口
 */

public class AppDelegate {


    /**
     * application
     */
    private static Application app;

    /**
     * Created lazily on the first init, initHttp or switchNetInDialog call and reused after that.
     * Until then it is null, so savaHostType drops its value and the host checks skip the cached
     * marker.
     */
    private static ACache appAcache;

    private static Set<Class> activeAndroidModelClasses = new HashSet<>();

    /**
     * 初始化
     *
     * @param application
     */
    public static void init(final Application application) {
        // Must be set before initFacebook, which does nothing while app is null, and before the
        // database and getAppContext calls that read it.
        app = application;

        // The HTTPS variant also calls OkHttpManager.setCertificates before it applies the
        // timeouts and loading listener. initHttp uses initOkHttp, which skips that step.
        AppNetDelegate.initOkHttps(application);

        initFacebook();

        // Only the first init creates the cache; later calls keep the existing instance.
        if (appAcache == null) {
            appAcache = ACache.get(getAppContext());
        }

        //通过当前获取服务器时间，来为token功能服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The time lookup runs on its own thread and init returns without waiting for it,
                // so TokenManager gets the timestamp only once this thread finishes.
                Long time = DateTimeUtils.getNetTime();
                TokenManager.getInstance().setTimestamp(time);
            }
        }).start();
    }


    /**
     * 初始化
     *
     * @param application
     */
    public static void initHttp(final Application application) {
        // Same steps as init, except that the HTTP setup below omits certificates.
        app = application;

        AppNetDelegate.initOkHttp(application);

        initFacebook();

        if (appAcache == null) {
            appAcache = ACache.get(getAppContext());
        }

        //通过当前获取服务器时间，来为token功能服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                Long time = DateTimeUtils.getNetTime();
                TokenManager.getInstance().setTimestamp(time);
            }
        }).start();
    }

    /**
     * 换去Http版本,app.string 里面
     *
     * @return
     */
    public static String getHttpVersion() {
        // Delegates to AppNetDelegate, which reads the http_version string resource and falls back
        // to "v1" when that is empty or no Application was set.
        return AppNetDelegate.getHttpVersion();
    }


    /**
     * 获取全局context
     *
     * @return
     */
    public static Context getAppContext() {
        // Returns null until init or initHttp has stored the Application.
        if (app == null) {
            return null;
        }

        return app.getApplicationContext();
    }

    /**
     * 初始化Facebook控件
     */
    private static void initFacebook() {
        // Runs on every init or initHttp call, so Fresco is initialized once per such call.
        if (app != null) {
            Fresco.initialize(app, ImagePipelineConfigUtils.getDefaultImagePipelineConfig(app));
        }
    }


    public static void initActiveAndroid() {
        // Uses the Application kept by init or initHttp; before either has run it passes null.
        AppSqliteDelegate.initActiveAndroid(app);
    }

    public static void initActiveAndroid(Application application) {
        AppSqliteDelegate.initActiveAndroid(application);
    }

    public static void initActiveAndroid(int resId) {
        AppSqliteDelegate.initActiveAndroid(app, resId);
    }

    public static void initActiveAndroidRelative(int resId) {
        AppSqliteDelegate.initActiveAndroidRelative(app, resId);
    }

    public static void addModelClass(Class... modelClasses) {
        AppSqliteDelegate.addModelClass(modelClasses);
    }

    /**
     * 初始化数据库版本
     *
     * @param dbName  数据库名称
     * @param dbResId 数据库资源id
     */
    public static void initActiveAndroid(String dbName, int dbResId) {
        AppSqliteDelegate.initActiveAndroid(app, dbName, dbResId);
    }

    /**
     * 设置数据库名称
     *
     * @param databaseName 数据库名称
     */
    public static void setDatabaseName(String databaseName) {
        AppSqliteDelegate.setDatabaseName(databaseName);
    }

    /**
     * 设置数据库版本
     *
     * @param databaseVersion 数据库版本信息
     */
    public static void setDatabaseVersion(int databaseVersion) {
        AppSqliteDelegate.setDatabaseVersion(databaseVersion);
    }


    /**
     * 释放客户端一些句柄
     */
    public static void onTerminate() {
        // Releases in this order: image pipeline, database, login status, the network manager when
        // an instance exists, then AppNetDelegate, which clears the RxBus events.
        Fresco.shutDown();
        AppSqliteDelegate.onTerminate();
        UserLoginStatusManager.getInstance().onTerminate();
        if (InternetManaeger.instance != null) InternetManaeger.instance.release();
        AppNetDelegate.onTerminate();
    }


    /**
     * 设置HOST地址的地址
     */
    public static void setHost(String host) {
        // Empty or null hosts are ignored, so the previous host stays in effect.
        if (TextUtils.isEmpty(host)) {
            return;
        }

        // Stores the value through the HTTPS host setter, the same call that setHostHttps makes.
        AppGlobalHost.setHostHttps(host);
    }

    /**
     * 设置Https HOST地址的地址
     */
    public static void setHostHttps(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }

        AppGlobalHost.setHostHttps(host);
    }

    /**
     * 设置Http HOST地址的地址
     */
    public static void setHostHttp(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }

        AppGlobalHost.setHostHttp(host);
    }

    /**
     * 设置appId
     *
     * @param appId
     */
    public static void setAppId(String appId) {
        // Empty or null ids leave the current AppConstant.APPID unchanged.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        AppConstant.APPID = appId;
    }

    /**
     * 设置appSecret
     */
    public static void setAppSecret(String appSecret) {
        if (TextUtils.isEmpty(appSecret)) {
            return;
        }

        AppConstant.APP_SECRET = appSecret;
    }

    /**
     * 设置appId和appSecret
     *
     * @param appId
     * @param appSecret
     */
    public static void setAppIdInfo(String appId, String appSecret) {
        // An empty appId leaves both values untouched. A valid appId with an empty secret updates
        // only APPID and keeps the previous APP_SECRET.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppConstant.APPID = appId;
        if (TextUtils.isEmpty(appSecret)) {
            return;
        }
        AppConstant.APP_SECRET = appSecret;
    }


    public static void switchNet(Context context, String url) {
        Intent intent = new Intent(context, NetWorkSwitchActivity.class);
        // The target address goes to the activity under the "host" extra.
        intent.putExtra("host",url);
        context.startActivity(intent);
    }

    public static void switchNet(Context context, String url,INetWorkChangeListener listener) {
        Intent intent = new Intent(context, NetWorkSwitchActivity.class);
        intent.putExtra("host",url);
        // The listener goes into a static field of NetWorkSwitchActivity before the activity
        // starts, so each call replaces the listener left by an earlier one.
        NetWorkSwitchActivity.listener = listener;
        context.startActivity(intent);
    }

    public static void switchNet(Context context, String url,INetWorkChangeCallback callback) {
        Intent intent = new Intent(context, NetWorkSwitchActivity.class);
        intent.putExtra("host",url);
        // As in the listener variant, the callback is held in a static field and replaced by the
        // next call.
        NetWorkSwitchActivity.netWorkChangeCallback = callback;
        context.startActivity(intent);
    }

    public static void switchNetInDialog(Context context, final Handler.Callback callback) {

        // Also created here, so the dialog still records its choice when init or initHttp has not
        // run.
        if (appAcache == null){
            appAcache = ACache.get(getAppContext());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(new String[]{context.getString(R.string.common_basic_test_address), context.getString(R.string.common_basic_pre_address), context.getString(R.string.common_basic_product_address)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is test, item 1 is pre-release, and any other index is release.
                        // The marker string saved with each host is what the host checks compare
                        // against.
                        if (which == 0) {
                            setHost(AppGlobalHost.TEST_HOST);

                            appAcache.put("switchNet", "test");
                        } else if (which == 1) {
                            setHost(AppGlobalHost.PRE_HOST);
                            appAcache.put("switchNet", "pre");
                        } else {
                            setHost(AppGlobalHost.RELEASE_HOST);
                            appAcache.put("switchNet", "release");
                        }

                        if (callback != null){
                            Message msg = Message.obtain();
                            // The callback receives the marker read back from the cache, for
                            // example "pre" after the second item is chosen.
                            msg.obj = appAcache.getAsString("switchNet");
                            callback.handleMessage(msg);
                        }

                        //切换环境后重建网络客户端
                        OkHttpManager.release();
                        RetrofitManager.release();
                        AppNetDelegate.initOkHttp(app);

                        dialog.dismiss();
                    }
                });
        builder.show();

    }


    /**
     *
     * @param switchKey 外部传递过来的HOST标志
     */
    public static void savaHostType(String switchKey){
        // Writes only when the cache exists; otherwise the value is dropped without notice.
        if (appAcache != null)
            appAcache.put("switchNet",switchKey);
    }
    /**
     * 是否是测试地址
     *
     * @return
     */
    public static boolean isTestHost() {
        // A host starting with TEST_HOST decides at once. Otherwise the cached "switchNet" marker
        // is compared ignoring case, and a missing marker or cache gives false. For example, with
        // no host set and the marker "TEST", the result is true.
        if (AppGlobalHost.getHost() != null) {
            if (AppGlobalHost.getHost().startsWith(AppGlobalHost.TEST_HOST)) {
                return true;
            }
        }

        if (appAcache != null) {
            if (appAcache.getAsString("switchNet") == null) {
                return false;
            }

            if (appAcache.getAsString("switchNet").equalsIgnoreCase("test"))
                return true;
        }
        return false;
    }

    /**
     * 是否是预发布地址
     *
     * @return
     */
    public static boolean isPreHost() {
        // Same two-step check as isTestHost, against PRE_HOST and the "pre" marker.
        if (AppGlobalHost.getHost() != null) {
            if (AppGlobalHost.getHost().startsWith(AppGlobalHost.PRE_HOST)) {
                return true;
            }
        }
        if (appAcache != null) {
            if (appAcache.getAsString("switchNet") == null) {
                return false;
            }
            if (appAcache.getAsString("switchNet").equalsIgnoreCase("pre"))
                return true;
        }

        return false;
    }

    /**
     * 是否是正式地址
     *
     * @return
     */
    public static boolean isReleaseHost() {
        // Same two-step check, against RELEASE_HOST and the "release" marker.
        if (AppGlobalHost.getHost() != null) {
            if (AppGlobalHost.getHost().startsWith(AppGlobalHost.RELEASE_HOST)) {
                return true;
            }
        }
        if (appAcache != null) {
            if (appAcache.getAsString("switchNet") == null) {
                return false;
            }
            if (appAcache.getAsString("switchNet").equalsIgnoreCase("release"))
                return true;
        }
        return false;
    }

    /**
     * 开启添加imei
     *
     */
    public static void startToAddImei(String imei) {
        Api.getInstance().addImei(imei).subscribe(new Action1<ApiResult<StrategyBean>>() {
            @Override
            public void call(ApiResult<StrategyBean> apiResult) {
                // A result is kept only when its code is 0 and getHetTest is non-empty. The value
                // is saved under "strategy" in shared preferences and the HTTPS client setup runs
                // again; any other result is ignored.
                if (apiResult != null && apiResult.getCode() == 0) {
                    if (apiResult.getData() != null
                            && !TextUtils.isEmpty(apiResult.getData().getHetTest())) {
                        SharePreferencesUtil.putString(getAppContext(), "strategy", apiResult.getData().getHetTest());
                        AppNetDelegate.initOkHttps(app);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failures are only logged and change no state.
                Logc.e(throwable.getMessage(), false);
            }
        });
    }

    /**
     * 获取策略
     *
     */
    public static void getStrategy(String codeVersionName) {
        Api.getInstance().getStrategy(codeVersionName).subscribe(new Action1<ApiResult<StrategyBean>>() {
            @Override
            public void call(ApiResult<StrategyBean> apiResult) {
                // Same acceptance rule as startToAddImei, but the saved value does not trigger a
                // client rebuild.
                if (apiResult != null && apiResult.getCode() == 0) {
                    if (apiResult.getData() != null
                            && !TextUtils.isEmpty(apiResult.getData().getHetTest())) {
                        SharePreferencesUtil.putString(getAppContext(), "strategy", apiResult.getData().getHetTest());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e(throwable.getMessage(), false);
            }
        });
    }


    /**
     * 设置是否为开放平台
     * @param isOpenPlatform
     */
    public static void isOpenPlatform(boolean isOpenPlatform){
        //只有为true时才覆盖
        if(isOpenPlatform){
            // No path here writes false, so once the flag is true it stays true for the rest of
            // the process.
            AppNetDelegate.IS_OPEN_PLATFORM = isOpenPlatform;
        }
    }
}
