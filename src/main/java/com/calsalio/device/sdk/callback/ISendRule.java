/*
 * Callback that receives each packet a send rule lets through, together with its send listener.
 */
package com.calsalio.device.sdk.callback;

/**
 * 发送规则放行一包数据时回调
 */
public interface ISendRule {

    void onSendData(Object data, OnSendListener onSendListener);
}
