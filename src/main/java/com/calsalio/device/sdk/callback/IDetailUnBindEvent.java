/*
 * Single-method listener that receives a message when unbinding on the detail page finishes.
 */
package com.calsalio.device.sdk.callback;

/**
 * 设备详情页解绑完成事件
 */
public interface IDetailUnBindEvent {

    void onEvent(String msg);
}
