/*
 * Callbacks for one LAN device's decoded config, run and error data and its online changes,
 * filtered by target MAC.
 */
package com.calsalio.device.logic.control.manager.ob;

/**
 * 局域网（小循环）设备数据和在线状态的观察者；只接收 getTargetDeviceMacAddress 对应设备的数据
 */
public interface IDeviceObserver {

    void onConfigReceive(byte[] devId, String configData);

    void onRunReceive(byte[] devId, String runData);

    void onErrorReceive(byte[] devId, String errorData);

    void onDeviceOnlineListener(boolean online, String mac);

    String getTargetDeviceMacAddress();
}
