/*
 * Single-method callback that hands a result of type T back from the device detail page.
 */
package com.calsalio.device.sdk.callback;

/**
 * 设备详情页结果回调
 */
public interface IDetailCallback<T> {

    void onResult(T result);
}
