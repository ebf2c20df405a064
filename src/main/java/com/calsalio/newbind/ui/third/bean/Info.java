package com.calsalio.newbind.ui.third.bean;

/**
 * One target on the radar: its title, the MAC (or SSID tail) shown after it, and the device.
 */
public class Info<T> {
    private String name;
    private String deviceMac;
    private T device;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public T getDevice() {
        return device;
    }

    public void setDevice(T device) {
        this.device = device;
    }
}
