package com.calsalio.newbind.ui.exception;

/**
 * A MAC/IMEI bind refused by the server, with its message and code.
 */
public class ImeiMacException extends Exception {
    private int code;

    public ImeiMacException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
