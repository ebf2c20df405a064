/*
 * Holds a device's type, subtype and product ids and its MAC address; with getters only, these
 * read 0 and null unless something outside this class fills them.
 */
package com.calsalio.bind.logic.bean;

import java.io.Serializable;

/**
 * A device reported by a gateway or by authDevice.
 */
public class RouterBean implements Serializable {
    private int deviceTypeId;
    private int deviceSubtypeId;
    private int productId;
    private String deviceMacAddr;

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getDeviceSubtypeId() {
        return deviceSubtypeId;
    }

    public int getProductId() {
        return productId;
    }

    public String getDeviceMacAddr() {
        return deviceMacAddr;
    }
}
