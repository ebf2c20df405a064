/*
 * Callbacks through which an upgrade implementation reports failure, progress and success.
 */
package com.calsalio.device.logic.detail.upgrade.callback;

/**
 * 固件升级结果
 */
public interface IDeviceUpgrade {

    void upgradeFailed(Throwable throwable);

    void upgradeProgress(int progress);

    void upgradeSuccess();
}
