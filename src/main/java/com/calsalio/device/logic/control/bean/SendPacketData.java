/*
 * Carries one item for the send queue: JSON text and a result callback fixed at construction, plus
 * optional typed data and a command type.
 */
package com.calsalio.device.logic.control.bean;

import com.calsalio.device.logic.control.callback.ICtrlCallback;

/**
 * 待发送的一包数据：json 或任意类型数据、指令类型及结果回调
 */
public class SendPacketData<T> {

    private String json;
    private T data;
    /**
     * Stays 0 unless setType is called; setType returns this so it can be chained after the
     * constructor.
     */
    private int type;
    private ICtrlCallback callback;

    public SendPacketData(String json, ICtrlCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    public String getJson() {
        return json;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public SendPacketData<T> setType(int type) {
        this.type = type;
        return this;
    }

    public ICtrlCallback getCallback() {
        return callback;
    }
}
