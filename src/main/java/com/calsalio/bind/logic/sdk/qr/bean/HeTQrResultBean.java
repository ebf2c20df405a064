/*
 * Pairs a decoded code's format number with its payload. The payload is held as a plain Object so
 * that any decoder's result fits, and callers cast data according to the command value.
 */
package com.calsalio.bind.logic.sdk.qr.bean;

import java.io.Serializable;

/**
 * A decoded code: which format (HeTQrDecoder.QR_*) and what it holds.
 */
public class HeTQrResultBean implements Serializable {
    private int command;
    private Object data;

    public HeTQrResultBean() {
    }

    public HeTQrResultBean(int command, Object data) {
        this.command = command;
        this.data = data;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
