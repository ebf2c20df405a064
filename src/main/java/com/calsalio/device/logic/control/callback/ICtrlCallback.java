/*
 * Declares the success, failure and protocol-error results of a control send.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 设备控制结果回调（主线程）
 */
public interface ICtrlCallback {

    void onSucess();

    void onFailed(Throwable throwable);

    /** 协议加载或编码出错 */
    void onProtocolError(Throwable throwable);
}
