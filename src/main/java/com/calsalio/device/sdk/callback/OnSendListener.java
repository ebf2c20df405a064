/*
 * Reports the outcome of one send; onFailed carries a code and the cause.
 */
package com.calsalio.device.sdk.callback;

/**
 * 发送结果；code：-1 传输失败，-2 编码失败，其他为服务器返回码
 */
public interface OnSendListener {

    void onSucess();

    void onFailed(int code, Throwable throwable);
}
