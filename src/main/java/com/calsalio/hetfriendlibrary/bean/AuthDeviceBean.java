package com.calsalio.hetfriendlibrary.bean;

/**
 * A device of the user as the sharing lists show it.
 */
public class AuthDeviceBean {

    private String deviceId;
    private String deviceName;
    private String deviceIcon;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }
}
