/*
 * Wraps the server's parameter value as one raw string, which callers parse further, for example
 * into DeviceConfigBean.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 服务器参数值（getParamValue）
 */
public class DigitalBean implements Serializable {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
