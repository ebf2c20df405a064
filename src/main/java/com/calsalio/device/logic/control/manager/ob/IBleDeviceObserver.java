/*
 * Callbacks for one Bluetooth device's online state, reconnects, received data, errors, readiness
 * and battery level.
 */
package com.calsalio.device.logic.control.manager.ob;

/**
 * 蓝牙设备数据和状态的观察者；只接收 getTargetDeviceMacAddress 对应设备的事件
 */
public interface IBleDeviceObserver {

    void onDeviceOnlineListener(boolean online, String mac);

    void onDeviceReconnect(String mac);

    /**
     * DeviceObservable compares this, normalised, with each event's MAC.
     */
    String getTargetDeviceMacAddress();

    void onReceive(int cmd, byte[] data, String json);

    void onDeviceError(String errorMsg);

    void onDeviceReady(String mac);

    void onPower(int power);
}
