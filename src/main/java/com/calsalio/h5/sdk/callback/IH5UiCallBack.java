package com.calsalio.h5.sdk.callback;

/**
 * Outcome of a page UI request (toast, dialog, title bar).
 */
public interface IH5UiCallBack {
    void onSucess(String s);

    void onFailed(String s);

    void onComplete(String s);
}
