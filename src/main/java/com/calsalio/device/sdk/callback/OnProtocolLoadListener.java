/*
 * Reports protocol loading as either the parsed DeviceJsonBean or the Throwable that stopped it.
 */
package com.calsalio.device.sdk.callback;

import com.calsalio.device.sdk.bean.DeviceJsonBean;

/**
 * 协议加载结果
 */
public interface OnProtocolLoadListener {

    void onLoadSucess(DeviceJsonBean deviceJsonBean);

    void onLoadFailed(Throwable throwable);
}
