package com.calsalio.mcuota.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What the device sends back: notifications and the results of writes.
 */
public interface DeviceResponseObserver {
    void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onOperationFail(String errMsg);

    void onOperationSuccess(byte[] data);
}
