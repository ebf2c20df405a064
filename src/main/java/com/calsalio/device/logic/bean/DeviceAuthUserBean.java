/*
 * Serializable holder for one user authorized on a device: id, name, avatar and authorization
 * time. Each is kept as a string exactly as set, with plain getters and setters.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 设备授权用户
 */
public class DeviceAuthUserBean implements Serializable {

    private String userId;
    private String userName;
    /**
     * This is a plain string, and no date format is parsed or checked here.
     */
    private String authTime;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuthTime() {
        return authTime;
    }

    public void setAuthTime(String authTime) {
        this.authTime = authTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
