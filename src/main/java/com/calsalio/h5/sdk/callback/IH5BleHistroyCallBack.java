package com.calsalio.h5.sdk.callback;

/**
 * BLE history transfer: the bytes, a failure, or the progress in percent.
 */
public interface IH5BleHistroyCallBack {
    void onSucess(byte[] data);

    void onFailed(String s);

    void onProgess(int progess);
}
