package com.calsalio.h5.sdk.callback;

/**
 * The control screen behind H5BridgeInterfaceArchieve: page commands, and the page's create/show.
 */
public interface IH5ArchieveInterface {
    void sendData(String content, IMethodCallBack callback);

    void onWebViewShow();

    void onWebViewCreate();
}
