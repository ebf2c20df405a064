package com.calsalio.h5.sdk.callback;

/**
 * Answer of the native side to a page request.
 */
public interface IH5CallBack {
    void onSucess(String s);

    void onFailed(String s);
}
