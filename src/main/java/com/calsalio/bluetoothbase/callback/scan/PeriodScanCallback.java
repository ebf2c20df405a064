/*
 * Turns platform LE scan results into higher-level scan events; subclasses also receive the scan
 * time-out and scan failures.
 */
package com.calsalio.bluetoothbase.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.calsalio.bluetoothbase.model.BluetoothLeDevice;

/**
 * A BLE scan that ends after ViseBluetooth's scan time-out.
 */
public abstract class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {

    public abstract void onDeviceFound(BluetoothLeDevice bluetoothLeDevice);

    public abstract void scanTimeout();

    public abstract void onScanFail(String message);

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Nothing is filtered here, so each repeat sighting of one device gives its own call,
        // stamped with wall-clock milliseconds at receipt.
        onDeviceFound(new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis()));
    }
}
