/*
 * Lifecycle-bound device control. onCreate supplies the init parameter and the data and protocol
 * listeners, onResume, onPause and onDestroy follow the screen, and each send reports back through
 * OnSendListener.
 */
package com.calsalio.device.sdk.callback;

/**
 * 设备控制接口；T 为发送数据类型，K 为初始化参数类型
 */
public interface IDeviceControl<T, K> {

    boolean isDeviceReady();

    void send(T data, OnSendListener listener);

    /** 发送后一段时间内不向界面推送数据 */
    void sendAndDelayUpdateUI(T data, OnSendListener listener);

    void onCreate(K param, OnDeviceDataListener onDeviceDataListener, OnProtocolLoadListener onProtocolLoadListener);

    void onResume();

    void onPause();

    void onDestroy();
}
