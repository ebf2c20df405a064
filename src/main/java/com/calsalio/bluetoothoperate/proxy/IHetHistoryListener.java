package com.calsalio.bluetoothoperate.proxy;

/**
 * Progress and result of downloading a device's history records.
 */
public interface IHetHistoryListener {
    void receiveFinish(byte[] data);

    void onFail(String message);

    void onProgress(int progress);
}
