/*
 * Adds a header byte array to CmdInfo; the manager's battery, real-time, time and history helpers
 * build commands of this type.
 */
package com.calsalio.bluetoothoperate.mode;

import com.calsalio.bluetoothbase.callback.IBleCallback;

/**
 * @Description: 专门用于开放平台协议，多了个header字段
 */
public class HetOpenPlatformCmdInfo extends CmdInfo {

    private byte[] header;
    public HetOpenPlatformCmdInfo() {
        super();
    }

    public HetOpenPlatformCmdInfo(IBleCallback bleTaskCallback) {
        super(bleTaskCallback);
    }

    /**
     * Returns a copy; throws NullPointerException if setHeader was never called.
     */
    public byte[] getHeader() {
        return header.clone();
    }

    public void setHeader(byte[] header) {
        this.header = header.clone();
    }
    /**
     * The shallow copy shares the header array with the original.
     */
    @Override
    public HetOpenPlatformCmdInfo clone() {
        return (HetOpenPlatformCmdInfo) super.clone();
    }

}
