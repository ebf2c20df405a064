/*
 * Tags that mark which kind of device data or Bluetooth event reaches the screen.
 */
package com.calsalio.device.sdk.bean;

/**
 * 上报给界面的设备数据类型
 */
public enum DevType {
    DEV_CONFIG,
    DEV_RUN,
    DEV_ERR,
    DEV_BLE_DATA,
    DEV_BLE_ERR,
    DEV_BLE_READY,
    DEV_BLE_ONPOWER
}
