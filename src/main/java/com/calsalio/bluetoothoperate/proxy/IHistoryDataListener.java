package com.calsalio.bluetoothoperate.proxy;

/**
 * Result of downloading history records through HistoryDataProxy.
 */
public interface IHistoryDataListener {
    void receiveFinish(byte[] data);

    void onFail(String msg, int code);
}
