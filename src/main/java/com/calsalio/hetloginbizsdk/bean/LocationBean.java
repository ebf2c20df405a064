/*
 * Province, city and address of a location lookup, each starting as an empty string.
 */
package com.calsalio.hetloginbizsdk.bean;

/**
 * Location looked up from the client's IP.
 */
public class LocationBean {

    private String province = "";
    private String city = "";
    private String address = "";

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Only city is null-guarded on read: after setCity(null) it still returns "". The other
     * getters return null once set that way.
     */
    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
