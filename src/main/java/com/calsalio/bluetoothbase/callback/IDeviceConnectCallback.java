package com.calsalio.bluetoothbase.callback;

/**
 * Connect callback of a managed device: also permission denials, reconnects and readiness.
 */
public interface IDeviceConnectCallback extends IConnectCallback {
    void onDenied(String reason);

    void onReconnect(String mac);

    void onReady();
}
