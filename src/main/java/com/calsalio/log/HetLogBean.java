/*
 * Serializable bean of the fields common to log records, with a plain getter and setter for each.
 * Nothing is validated or defaulted, so unset strings stay null and time stays 0 until a caller
 * fills them in.
 */
package com.calsalio.log;

import java.io.Serializable;

/**
 * Common fields of a log record: device, app and time.
 */
public class HetLogBean implements Serializable {

    private String imei;
    private long time;
    private String appversion;
    private String bundleId;
    private String device;
    private String system;
    private String appId;
    private String platform;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
