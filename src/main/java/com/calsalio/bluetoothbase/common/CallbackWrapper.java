package com.calsalio.bluetoothbase.common;

import com.calsalio.bluetoothbase.callback.IBleCallback;

/**
 * A callback that ViseBluetooth calls for GATT events of one type on one characteristic or
 * descriptor (the tag).
 */
public class CallbackWrapper {
    private IBleCallback callback;
    private Object tag;
    private DataType type;

    public CallbackWrapper setCallback(IBleCallback callback) {
        this.callback = callback;
        return this;
    }

    public CallbackWrapper setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public CallbackWrapper setType(DataType type) {
        this.type = type;
        return this;
    }

    public IBleCallback getCallback() {
        return callback;
    }

    public Object getTag() {
        return tag;
    }

    public DataType getType() {
        return type;
    }
}
