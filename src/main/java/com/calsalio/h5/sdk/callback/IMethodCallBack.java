package com.calsalio.h5.sdk.callback;

/**
 * Result of a command the page sent; cmdId 0 is success.
 */
public interface IMethodCallBack {
    void onSucess(int cmdId, Object result);

    void onFailed(int cmdId, Object result);
}
