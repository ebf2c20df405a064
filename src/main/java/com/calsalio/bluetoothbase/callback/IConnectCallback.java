/*
 * Receives the outcome of a connection attempt: success with the gatt and its status, failure as a
 * BleException, or a disconnect identified by MAC.
 */
package com.calsalio.bluetoothbase.callback;

import android.bluetooth.BluetoothGatt;

import com.calsalio.bluetoothbase.exception.BleException;

public interface IConnectCallback {
    /**
     * Connected and services discovered.
     */
    void onConnectSuccess(BluetoothGatt gatt, int status);

    void onConnectFailure(BleException exception);

    void onDisconnect(String mac);
}
