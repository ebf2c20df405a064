package com.calsalio.bluetoothbase.callback;

/**
 * Connection state changes, as ConnectState codes.
 */
public interface IConnectStatusCallback {
    void onStatus(int code);
}
