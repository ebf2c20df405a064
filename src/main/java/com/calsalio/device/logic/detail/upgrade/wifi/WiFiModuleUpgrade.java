/*
 * Runs a Wi-Fi module firmware upgrade and reports the outcome to an IDeviceUpgrade listener.
 * initUiUpgrade stores the listener and presenter. startDeviceUpgrade checks its inputs and asks
 * the presenter's model to confirm the update. On result code 0, getProgress starts a thread that
 * polls the progress endpoint about once a second and forwards each progress value. A progress of
 * 100 hands off to checkStatus, which confirms with the model and reports success; upgradeStatus 3
 * or a request error reports failure. The volatile running flag is shared by the poller, every
 * callback and release, and clearing it is what ends polling.
 */
package com.calsalio.device.logic.detail.upgrade.wifi;

import android.content.Context;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;

import rx.functions.Action1;

public class WiFiModuleUpgrade implements IModuleUpgradeFactory<DeviceDetailPresent> {

    private DeviceDetailPresent present;
    private IDeviceUpgrade deviceUpgrade;

    private Thread getprogressThread = null;//获取升级进度的线程
    /**
     * Volatile because the flag is written from request callbacks and release() but read by the
     * polling thread's loop condition.
     */
    private volatile boolean running = true;//获取升级进度的线程运行标志位

    @Override
    public void initUiUpgrade(Context context, IDeviceUpgrade deviceUpgradeLisener, DeviceDetailPresent detailPresent) {
        // Must run before startDeviceUpgrade, which reads both fields and fails early when the
        // presenter is missing.
        deviceUpgrade = deviceUpgradeLisener;
        present = detailPresent;
    }

    @Override
    public void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firewareUpdateBean) {
        if (present == null || present.mModel == null) {
            deviceUpgrade.upgradeFailed(new Exception("present or present.mModel is null"));
            return;
        }
        if (deviceUpgrade == null) {
            return;
        }
        if (deviceBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("deviceBean is null"));
            return;
        }
        if (firewareUpdateBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("firewareUpdateBean is null"));
            return;
        }


        final String deviceId = deviceBean.getDeviceId();
        final String moduleType = String.valueOf(deviceBean.getModuleType());
        final String deviceVersionId = String.valueOf(firewareUpdateBean.getDeviceVersionId());
        // Reset to true so a new upgrade can poll again after an earlier run or release() left the
        // flag false.
        running = true;

        // A null result or a non-zero code ends the flow as a failure here, and no polling thread
        // is started. Only code 0 moves on to getProgress with the same device and version ids.
        present.mModel.confirmUpdate(deviceId, moduleType, deviceVersionId)
                .subscribe(new Action1<ApiResult>() {
                    @Override
                    public void call(ApiResult resultFireweare) {
                        if (resultFireweare != null) {
                            if (resultFireweare.getCode() == 0) {
                                getProgress(deviceId, deviceVersionId);
                            } else {
                                deviceUpgrade.upgradeFailed(new Exception(resultFireweare.getMsg()));
                            }
                        } else {
                            deviceUpgrade.upgradeFailed(new Exception("result error"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        deviceUpgrade.upgradeFailed(new Exception(throwable));
                    }
                });
    }

    @Override
    public void release() {
        // The flag is cleared before the interrupt, so the loop also exits at its next check if
        // the interrupt lands outside sleep().
        running = false;
        if (getprogressThread != null) {
            getprogressThread.interrupt();
            getprogressThread = null;
        }
    }

    /**
     * 获取升级进度信息 1S/次
     *
     * @param deviceId
     * @param deviceVersionId
     */
    private void getProgress(final String deviceId, final String deviceVersionId) {

        // Each pass sends one progress request and then sleeps 1000 ms. Polling continues until
        // running turns false or the thread is interrupted.
        getprogressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        present.mModel.firewareUpdateProgress(deviceId, deviceVersionId)
                                .subscribe(new Action1<ApiResult<FirewareUpdateProgressBean>>() {
                                    @Override
                                    public void call(ApiResult<FirewareUpdateProgressBean> result) {
                                        if (result != null) {
                                            if (result.getCode() == 0) {

                                                if (deviceUpgrade != null && result.getData() != null) {
                                                    deviceUpgrade.upgradeProgress(result.getData().getProgress());
                                                }

                                                //添加单独的第三步状态处理
                                                FirewareUpdateProgressBean firewareUpdateProgressBean = result.getData();
                                                if (firewareUpdateProgressBean != null) {
                                                    int progress = firewareUpdateProgressBean.getProgress();
                                                    int upgradeStatus = firewareUpdateProgressBean.getUpgradeStatus();

                                                    // Progress is tested before status, so a reply with
                                                    // progress 100 and status 3 goes to checkStatus.
                                                    // While running stays true, every later reply at 100
                                                    // calls checkStatus again.
                                                    if (progress == 100) {//转圈
                                                        checkStatus(deviceId, deviceVersionId);
                                                    } else if (upgradeStatus == 3) {//升级失败

                                                        if (deviceUpgrade != null) {
                                                            running = false;
                                                            deviceUpgrade.upgradeFailed(new Exception(""));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (deviceUpgrade != null) {
                                            running = false;
                                            deviceUpgrade.upgradeFailed(throwable);
                                        }
                                    }
                                });
                        Thread.sleep(1 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "getProgress");
        getprogressThread.start();
    }


    /**
     * 检查状态
     *
     * @param deviceId
     * @param deviceVersionId
     */
    private void checkStatus(String deviceId, String deviceVersionId) {
        // Only code 0 clears running and reports success. A null result or a non-zero code leaves
        // polling on, so the next reply at 100 retries this confirmation. A request error stops
        // polling and reports failure.
        present.mModel.firewareConfirmSuccess(deviceId, deviceVersionId)
                .subscribe(new Action1<ApiResult>() {
                    @Override
                    public void call(ApiResult result) {
                        if (result != null) {
                            if (result.getCode() == 0) {
                                running = false;
                                if (deviceUpgrade != null) {
                                    deviceUpgrade.upgradeSuccess();
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (deviceUpgrade != null) {
                            running = false;
                            deviceUpgrade.upgradeFailed(throwable);
                        }
                    }
                });
    }

}
