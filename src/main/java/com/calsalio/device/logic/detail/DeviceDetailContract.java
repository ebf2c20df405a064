/*
 * Contract holding the device detail view type, which adds nothing beyond BaseView.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.base.BaseView;

/**
 * 设备详情
 */
public interface DeviceDetailContract {

    interface View extends BaseView {
    }
}
