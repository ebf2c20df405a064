/*
 * Kinds of BLE failure that a BleException carries as its code.
 */
package com.calsalio.bluetoothbase.common;

public enum BleExceptionCode {
    TIMEOUT, CONNECT_ERR, GATT_ERR, INITIATED_ERR, OTHER_ERR
}
