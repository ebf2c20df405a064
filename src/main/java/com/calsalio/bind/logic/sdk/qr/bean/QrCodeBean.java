package com.calsalio.bind.logic.sdk.qr.bean;

import java.io.Serializable;

/**
 * The JSON of a "param" code: a = product id, m = MAC, i = IMEI.
 */
public class QrCodeBean implements Serializable {
    private int a;
    private String m;
    private String i;

    public int getA() {
        return a;
    }

    public String getM() {
        return m;
    }

    public String getI() {
        return i;
    }
}
