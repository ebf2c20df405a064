package com.calsalio.bind.ui.exception;

/**
 * A bind failure with one of the ErrorCode values.
 */
public class BindException extends Exception {
    private int code;

    public BindException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
