package com.calsalio.h5.sdk.manager;

import android.app.Activity;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.h5.sdk.biz.H5WebviewManager;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

import java.util.TreeMap;

/**
 * Joins a device page to its screen: the web view set up by H5WebviewManager with the
 * "bindJavaScript" bridge (the pack bean's own H5NativeBridge when it gives one), and the device
 * data pushed to the page's webInterface.
 */
public class H5BridgeManager {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5BridgeManager.class.getSimpleName();
    private final H5NativeBridge h5NativeBridge;
    private final H5WebviewManager h5WebviewManager;

    public H5BridgeManager(Activity activity, WebView webView, IH5BridgeInterface ih5BridgeInterface, Object jsExtra) {
        h5NativeBridge = jsExtra instanceof H5NativeBridge ? (H5NativeBridge) jsExtra : new H5NativeBridge();
        h5NativeBridge.setActivity(activity);
        h5NativeBridge.setWebView(webView);
        h5NativeBridge.setIh5BridgeInterface(ih5BridgeInterface);
        h5WebviewManager = new H5WebviewManager(activity, webView, h5NativeBridge, ih5BridgeInterface);
        h5WebviewManager.initWebView();
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        h5NativeBridge.setDeviceBean(deviceBean);
    }

    public void loadUrl(String url) {
        h5WebviewManager.loadUrl(url);
    }

    public void viewAppear() {
        h5NativeBridge.viewAppear();
    }

    public void viewDisAppear() {
        h5NativeBridge.viewDisAppear();
    }

    public void sendNetworkState() {
        h5NativeBridge.sendNetworkType();
    }

    public void unregisterBleStateChange() {
        h5NativeBridge.unregisterBleStateChange();
    }

    public void setGetBleeDataInterface(IGetBleDataInterface iGetBleDataInterface) {
        h5NativeBridge.setGetBleeDataInterface(iGetBleDataInterface);
    }

    /** Page pushes: webInterface.&lt;name&gt;('data') with the name of the call. */
    public void updateConfigData(String json) {
        h5NativeBridge.sendDataToH5("updateConfigData", json);
    }

    public void updateRunData(String json) {
        h5NativeBridge.sendDataToH5("updateRunData", json);
    }

    public void updateErrorData(String json) {
        h5NativeBridge.sendDataToH5("updateErrorData", json);
    }

    /** 1 online, 0 offline. */
    public void updateDeviceState(int state) {
        h5NativeBridge.sendDataToH5("updateDeviceState", String.valueOf(state));
    }

    public void sendBleState(int state) {
        h5NativeBridge.sendDataToH5("sendBleState", String.valueOf(state));
    }

    public void sendBLEPower(int power) {
        h5NativeBridge.sendDataToH5("sendBLEPower", String.valueOf(power));
    }

    public void sendBLEStatusData(String statusData) {
        h5NativeBridge.sendDataToH5("sendBLEStatusData", statusData);
    }

    /**
     * A cloud request of the native screen, signed, with token and timestamp; tag 1 is a GET, else
     * a POST, and comes back as the callback's id. The OkHttp timeouts are the app's, so
     * connectTimeout is not applied.
     */
    public void relNativeProxyHttp(String path, TreeMap<String, String> params, final int tag, int connectTimeout,
                                   final IMethodCallBack callBack) {
        H5HttpRequestApi.getInstance().relNativeProxyHttp(path, params, tag, 1).subscribe(apiResult -> {
            if (callBack != null) {
                callBack.onSucess(tag, GsonUtil.getInstance().toJson(apiResult));
            }
        }, throwable -> {
            Logc.e(TAG, throwable.toString());
            if (callBack != null) {
                callBack.onFailed(tag, throwable.getMessage());
            }
        });
    }
}
