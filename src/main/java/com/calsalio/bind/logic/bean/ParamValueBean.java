/*
 * Holds one string value, readable only through its getter.
 */
package com.calsalio.bind.logic.bean;

import java.io.Serializable;

/**
 * A server parameter (getParamValue).
 */
public class ParamValueBean implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }
}
