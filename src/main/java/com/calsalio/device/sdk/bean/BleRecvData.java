/*
 * Immutable record of one Bluetooth report: the command, its raw bytes and the sender's MAC. The
 * byte array reference is stored and returned as is.
 */
package com.calsalio.device.sdk.bean;

/**
 * 蓝牙设备上报的一条数据
 */
public class BleRecvData {

    private int cmd;
    private byte[] data;
    private String mac;

    public BleRecvData(int cmd, byte[] data, String mac) {
        this.cmd = cmd;
        this.data = data;
        this.mac = mac;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getData() {
        return data;
    }

    public String getMac() {
        return mac;
    }
}
