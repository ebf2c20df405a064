/*
 * Keeps a list of Bluetooth device observers and delivers each event only to those whose target
 * MAC matches the event's MAC after normalisation. Subclasses call the protected notify methods;
 * each one builds the matching list first and then calls those observers in turn.
 */
package com.calsalio.device.logic.control.manager.ob;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙设备事件的分发：每个事件只交给目标 MAC 与事件 MAC 相同（不分大小写和分隔符）的观察者
 */
public class DeviceObservable {

    /**
     * Copy-on-write, so notifying while another thread registers or unregisters does not fail.
     */
    private final List<IBleDeviceObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(IBleDeviceObserver observer) {
        // Duplicates are skipped, so one observer gets each event once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(IBleDeviceObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    protected void notifyBleDataObserver(int cmd, String mac, byte[] data, String json) {
        for (IBleDeviceObserver observer : targets(mac)) {
            observer.onReceive(cmd, data, json);
        }
    }

    protected void notifyBleDeviceErrorObserver(String mac, String errorMsg) {
        for (IBleDeviceObserver observer : targets(mac)) {
            observer.onDeviceError(errorMsg);
        }
    }

    /**
     * data 是电量特征值，首字节为电量百分比（无符号）
     */
    protected void notifyBlePowerObserver(String mac, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // Masking with 0xFF reads the byte as unsigned: 0x64 gives 100, and 0xC8 gives 200 rather
        // than -56.
        int power = data[0] & 0xFF;
        for (IBleDeviceObserver observer : targets(mac)) {
            observer.onPower(power);
        }
    }

    protected void notifyDeviceOnLineObserver(boolean online, String mac) {
        for (IBleDeviceObserver observer : targets(mac)) {
            observer.onDeviceOnlineListener(online, mac);
        }
    }

    protected void notifyDeviceReadyObserver(String mac) {
        for (IBleDeviceObserver observer : targets(mac)) {
            observer.onDeviceReady(mac);
        }
    }

    protected void notifyDeviceReconnectObserver(String mac) {
        for (IBleDeviceObserver observer : targets(mac)) {
            observer.onDeviceReconnect(mac);
        }
    }

    private List<IBleDeviceObserver> targets(String mac) {
        List<IBleDeviceObserver> list = new ArrayList<>();
        // A null event MAC matches no observer, so nothing is delivered.
        if (mac == null) {
            return list;
        }
        for (IBleDeviceObserver observer : observers) {
            String target = observer.getTargetDeviceMacAddress();
            if (target != null && key(target).equals(key(mac))) {
                list.add(observer);
            }
        }
        return list;
    }

    private static String key(String mac) {
        // Drops non-hex characters and upper-cases, so "aa:bb:cc:dd:ee:ff" and "AABBCCDDEEFF"
        // compare equal.
        return mac.replaceAll("[^0-9a-fA-F]", "").toUpperCase();
    }
}
