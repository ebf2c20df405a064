package com.calsalio.bind.logic.constant;

/**
 * How a device is found. The order matters: BleModuleManager.isBle compares with BLE.ordinal().
 */
public enum BindMode {
    NORMAL, QRCODE, BLE
}
