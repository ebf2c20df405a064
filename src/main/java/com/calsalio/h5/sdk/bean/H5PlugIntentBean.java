/*
 * A serializable pair handed to the plug check: the device whose plug is wanted and a flag.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

/**
 * What H5PlugIntentService checks: the device and whether a newer plug is known.
 */
public class H5PlugIntentBean implements Serializable {
    private DeviceBean deviceBean;
    /**
     * Defaults to false, so a bean whose flag was never set means that no newer version is known.
     */
    private boolean hasNewVersion;

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }
}
