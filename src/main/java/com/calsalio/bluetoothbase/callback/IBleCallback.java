package com.calsalio.bluetoothbase.callback;

import com.calsalio.bluetoothbase.exception.BleException;

/**
 * Result of one GATT operation. T is what onSuccess gets: byte[] (the value),
 * BluetoothGattCharacteristic or BluetoothGattDescriptor.
 */
public interface IBleCallback<T> {
    void onSuccess(T t, int type);

    void onFailure(BleException exception);
}
