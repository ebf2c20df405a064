package com.calsalio.nordicupgrade.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What the device sends back: notifications and the results of writes.
 */
public interface DeviceReponseObserver {
    void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onOperationFail(String msg);

    void onOperationSuccess(byte[] data);
}
