/*
 * Immutable outgoing Bluetooth command whose payload is an untyped Object, so either form fits.
 */
package com.calsalio.device.sdk.bean;

/**
 * 发往蓝牙设备的一条指令及其数据（json 或字节）
 */
public class DevBleData {

    private int cmd;
    private Object data;

    public DevBleData(int cmd, Object data) {
        this.cmd = cmd;
        this.data = data;
    }

    public int getCmd() {
        return cmd;
    }

    public Object getData() {
        return data;
    }
}
