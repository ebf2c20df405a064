/*
 * Presenter for the device detail screens. onStart does nothing, and checkFirewareVerion requests
 * a version check, posts a non-null result through mRxManage under the event key and prints any
 * error's stack trace.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.base.BasePresenter;

/**
 * 设备详情：固件版本检查结果以 "CHECKFIREWAREVERION" 事件发给界面
 */
public class DeviceDetailPresent extends BasePresenter<DeviceDetailModel, DeviceDetailContract.View> {

    @Override
    public void onStart() {
    }

    public void checkFirewareVerion(String deviceId) {
        DetailApi.getApi().checkFirewareVerion(deviceId).subscribe(
                bean -> {
                    // A null result posts no event, so listeners hear nothing.
                    if (bean != null) {
                        mRxManage.post("CHECKFIREWAREVERION", bean);
                    }
                },
                throwable -> throwable.printStackTrace());
    }
}
