/*
 * Lists three connection states of a Bluetooth device.
 */
package com.calsalio.device.logic.control.manager;

/**
 * 蓝牙设备连接状态
 */
public enum BleStatusEnum {
    ONLINE,
    OFFLINE,
    RECONNECT
}
