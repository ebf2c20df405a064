package com.calsalio.bluetoothoperate.listener;

/**
 * Data received from a device, or why receiving failed.
 */
public interface IReceiveCallback<T> {
    void onReceive(T data, int type);

    void onReceiveFail(String description, int errCode);
}
