/*
 * The upgrade screen calls initUiUpgrade, passing itself as context and listener along with its
 * presenter, then calls startDeviceUpgrade, and calls release when the screen is destroyed.
 */
package com.calsalio.device.logic.detail.upgrade.callback;

import android.content.Context;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;

/**
 * 一种通信模组的固件升级实现；P 为界面提供的业务对象
 */
public interface IModuleUpgradeFactory<P> {

    void initUiUpgrade(Context context, IDeviceUpgrade deviceUpgrade, P present);

    void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firmwareUpdateBean);

    void release();
}
