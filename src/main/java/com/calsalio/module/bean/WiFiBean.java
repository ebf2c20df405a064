package com.calsalio.module.bean;

import java.io.Serializable;

/**
 * A WiFi network: SSID and password.
 */
public class WiFiBean<T> implements Serializable {
    private String ssid;
    private String password;

    public WiFiBean() {
    }

    public WiFiBean(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
