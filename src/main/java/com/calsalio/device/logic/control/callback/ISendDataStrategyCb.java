/*
 * Receives each item the send queue hands back for sending.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 发送队列取出一包数据后交回调用方发送
 */
public interface ISendDataStrategyCb<T> {

    void filterData(T data);
}
