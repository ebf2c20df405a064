/*
 * Lists communication module kinds with the integer code each one maps to. WIFI, code 1, is the
 * only kind.
 */
package com.calsalio.device.logic.bean;

/**
 * 设备通信模组类型，值与服务器设备信息的 moduleType 一致
 */
public enum ModuleType {
    WIFI(1);

    private final int type;

    ModuleType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
