/*
 * A checked exception for BLE failures that carries a fixed kind, a description that can be
 * replaced, and an optional tag. The setters return the exception, so a description or tag can be
 * chained onto a newly built one before it is thrown or passed to onFailure.
 */
package com.calsalio.bluetoothbase.exception;

import com.calsalio.bluetoothbase.common.BleExceptionCode;

/**
 * A BLE failure: its kind, a description and what it belongs to (tag).
 */
public class BleException extends Exception {
    private final BleExceptionCode code;
    private String description;
    private Object tag;

    public BleException(BleExceptionCode code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public BleExceptionCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public BleException setDescription(String description) {
        this.description = description;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public BleException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The superclass keeps the constructor text, while this reads the field, so setDescription
     * changes what getMessage and toString report.
     */
    @Override
    public String getMessage() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
