package com.calsalio.h5.sdk.callback;

/**
 * What a native screen does for its page's "bindJavaScript" calls (AppJavaScriptsBridge).
 */
public interface IAppJavaScriptsInterface {
    void onLoadH5Failed(int errorCode, String failingUrl);

    void onWebViewCreate();

    void h5GetDataFromNative(int tLevel, String params, IH5CallBack mH5CallBack);

    void h5SendDataToNative(int tLevel, String method, String params, IH5CallBack mH5CallBack);

    void send(String method, IMethodCallBack mMethodCallback);

    void setTitle(String title);

    /** The JSON handed to the page's ready(), or null. */
    String getModeJson();
}
