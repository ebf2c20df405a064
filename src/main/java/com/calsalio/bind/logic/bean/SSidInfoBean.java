/*
 * ActiveAndroid table model of a saved router entry with three string columns; the constructors
 * fill it with or without the BSSID, and the empty one leaves all three null.
 */
package com.calsalio.bind.logic.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A router the user entered: its BSSID, SSID and password (saved so the password is offered again).
 */
@Table(name = "ssidinfobean")
public class SSidInfoBean extends Model implements Serializable {
    @Column
    private String bssid;
    @Column
    private String ssid;
    @Column
    private String pass;

    public SSidInfoBean() {
    }

    public SSidInfoBean(String bssid, String ssid, String pass) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.pass = pass;
    }

    /**
     * bssid stays null with this constructor.
     */
    public SSidInfoBean(String ssid, String pass) {
        this.ssid = ssid;
        this.pass = pass;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPass() {
        return pass;
    }

    @Override
    public String toString() {
        // The password is left out, so printing or logging the bean does not show it.
        return "SSidInfoBean{bssid='" + bssid + "', ssid='" + ssid + "'}";
    }
}
