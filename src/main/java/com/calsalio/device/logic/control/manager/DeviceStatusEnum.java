/*
 * Maps the two online states to the server's onlineStatus numbers, 1 and 2.
 */
package com.calsalio.device.logic.control.manager;

/**
 * 设备在线状态，值与服务器 onlineStatus 一致
 */
public enum DeviceStatusEnum {
    SERVER_ONLINE(1),
    OFFLINE(2);

    private final int status;

    DeviceStatusEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
