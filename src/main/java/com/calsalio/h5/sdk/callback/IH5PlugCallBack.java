/*
 * Receives a plug check's outcome (new plug, page path, or error code and message) and a
 * download's start, progress and end.
 */
package com.calsalio.h5.sdk.callback;

import com.calsalio.h5.sdk.bean.H5DevicePlugBean;

/**
 * Progress of a plug check/download (H5BasePlugManager).
 */
public interface IH5PlugCallBack {
    void hasNewH5Plug(H5DevicePlugBean h5DevicePlugBean);

    void onH5PlugPath(String path);

    void onH5PlugGetFailed(int code, String msg);

    void onStart();

    void onProgess(int progress);

    void onFinish();
}
