package com.calsalio.module.bean;

import java.io.Serializable;

/**
 * The server's answer to a bind: the new device id and the key the device registers with.
 */
public class BindSucessBean implements Serializable {
    private String deviceId;
    private String userKey;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public String toString() {
        return "BindSucessBean{deviceId='" + deviceId + "', userKey='" + userKey + "'}";
    }
}
