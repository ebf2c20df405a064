package com.calsalio.mcuota.callback;

/**
 * Connection events of the update link.
 */
public interface IConnectCallback {
    void onConnected();

    void onConnectFail(String errMsg);

    void onDisconnect();
}
