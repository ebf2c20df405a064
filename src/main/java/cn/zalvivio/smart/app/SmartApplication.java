package cn.zalvivio.smart.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.bind.BindSDK;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.hetloginuisdk.HetLoginSDKDelegate;
import com.calsalio.library.share.ShareArgsBean;
import com.calsalio.message.sdk.MessageDelegate;
import com.calsalio.share.model.ThirdPlatformKey;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * The app's start: the SDKs, push and analytics, and the cache of the app's lists.
 */
public class SmartApplication extends Application {
    /** The app id the app's requests send. */
    public static final String APP_ID = "30689";
    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    private static final String UMENG_CHANNEL = "official";
    private static SmartApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The cloud host is the smart.cloud.host setting (AppGlobalHost).
        AppDelegate.setHost(AppGlobalHost.getHost());
        AppDelegate.setAppIdInfo(APP_ID, AppConstant.APP_SECRET);
        AppDelegate.init(this);
        // The login and bind SDKs register their tables before the database opens.
        HetLoginSDKDelegate.init(this);
        // The login SDK's options, read from the preferences: phone accounts, SMS login, third-party login.
        SharePreferencesUtil.putBoolean(this, "userPhone", true);
        SharePreferencesUtil.putBoolean(this, "userAccountAndSmsCode", true);
        SharePreferencesUtil.putBoolean(this, "useThirdAccount", true);
        BindSDK.initDB();
        HetBindUiSdkManager.getInstance().init();
        AppDelegate.initActiveAndroid(this);
        MessageDelegate.init(this);
        // the device SDK's BLE part (permission checks, the GATT client)
        BluetoothDeviceManager.getInstance().init(this);
        ThirdPlatformKey.getInstance().setShareArgs(new ShareArgsBean()
                .weixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
                .QQ("YOUR_QQ_APP_ID", "YOUR_QQ_APP_SECRET")
                .sinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "YOUR_SINA_REDIRECT_URL"));
        JPushInterface.init(this);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, UMENG_APPKEY, UMENG_CHANNEL));
    }

    /** Caches data under key; time -1: kept until replaced (the cache keeps no expiry). */
    public static void saveCacheData(String key, Serializable data, int time) {
        ACache.get(app).put(key, data);
    }

    /** The data cached under key, or null. */
    public static Serializable getCacheData(String key) {
        return (Serializable) ACache.get(app).getAsObject(key);
    }
}
