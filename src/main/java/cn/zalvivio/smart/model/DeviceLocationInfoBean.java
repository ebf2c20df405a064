/*
 * Read-only holder of a device's province and city as text; it has no setters.
 */
package cn.zalvivio.smart.model;

/**
 * Where a device is.
 */
public class DeviceLocationInfoBean {
    private String province;
    private String city;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
