/*
 * Serializable result of a firmware version check. The upgrade screen reads it from the
 * "FirewareUpdateBean" extra to label the old and new versions, shows the new version as current
 * after success, and passes it to the module upgrade implementation.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

/**
 * 固件版本检查结果；newDeviceVersion 为空表示已是最新
 */
public class FirmwareUpdateBean implements Serializable {

    /**
     * Held as an int, while the model's upgrade calls take the version id as a String; 0 until
     * set.
     */
    private int deviceVersionId;
    private String oldDeviceVersion;
    private String newDeviceVersion;

    public int getDeviceVersionId() {
        return deviceVersionId;
    }

    public void setDeviceVersionId(int deviceVersionId) {
        this.deviceVersionId = deviceVersionId;
    }

    public String getOldDeviceVersion() {
        return oldDeviceVersion;
    }

    public void setOldDeviceVersion(String oldDeviceVersion) {
        this.oldDeviceVersion = oldDeviceVersion;
    }

    public String getNewDeviceVersion() {
        return newDeviceVersion;
    }

    public void setNewDeviceVersion(String newDeviceVersion) {
        this.newDeviceVersion = newDeviceVersion;
    }
}
