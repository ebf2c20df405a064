/*
 * Carries the inputs for a Wi-Fi setup step: module ID, the current activity, and the network SSID
 * and password.
 */
package com.calsalio.module.api.interceptor;

import android.app.Activity;

import java.io.Serializable;

public class WiFiInputParamBean implements Serializable {
    /**
     * Leaves every field at its default, null or 0, until the setters run.
     */
    public WiFiInputParamBean() {
    }
    /**
     * Fills all four fields at once; nothing is checked, so null SSID, password or activity are
     * stored as given.
     */
    public WiFiInputParamBean(int moduleId, Activity activity, String ssid, String password) {
        this.moduleId = moduleId;
        this.activity = activity;
        this.ssid = ssid;
        this.password = password;
    }

    private int moduleId;
    private Activity activity;
    private String ssid;
    private String password;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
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
