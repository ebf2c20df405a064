package com.calsalio.bluetoothoperate.assemble;

/**
 * Base of the packet assemblers: the body and the check code of the last packet.
 */
public abstract class BaseCmdAssemble {
    protected byte[] data;
    protected byte checkCode;

    public void setData(byte[] data) {
        this.data = data == null ? null : data.clone();
    }
}
