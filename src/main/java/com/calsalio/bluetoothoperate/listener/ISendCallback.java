package com.calsalio.bluetoothoperate.listener;

/**
 * Result of sending a command to a device.
 */
public interface ISendCallback<T> {
    void onSendSuccess(T data, int sendType);

    void onSendFail(String data, int sendType);
}
