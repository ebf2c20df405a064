package com.calsalio.nordicupgrade.callback;

/**
 * Connection events of the link used to switch a device into DFU mode.
 */
public interface IConnectCallback {
    void onConnected();

    void onConnectFail(String reason);

    void onDisconnect();
}
