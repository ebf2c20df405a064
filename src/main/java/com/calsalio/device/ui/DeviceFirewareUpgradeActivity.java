/*
 * Screen that runs a firmware upgrade. initView reads the device and the version check result from
 * the intent and shows the old and new versions. The single button starts the upgrade, or closes
 * the screen once the upgrade has succeeded. startUpgrade looks up the implementation registered
 * for the device's module id, hands it this activity as context and result listener plus the
 * presenter, and starts it. The implementation reports back through the IDeviceUpgrade methods,
 * and each one posts its UI changes with runOnUiThread, so the callbacks may arrive on any thread.
 */
package com.calsalio.device.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;

/**
 * 固件升级：extras "DeviceBean"、"FirewareUpdateBean"；由设备模组登记的升级实现执行，显示进度到成功或失败
 */
public class DeviceFirewareUpgradeActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel>
        implements DeviceDetailContract.View, IDeviceUpgrade {

    private DeviceBean deviceBean;
    private FirmwareUpdateBean firmwareUpdateBean;
    /**
     * Set only by startUpgrade; it is null before the first start and null again whenever the
     * lookup fails.
     */
    private IModuleUpgradeFactory moduleUpgrade;

    private TextView currentTv;
    private ProgressBar progressBar;
    private TextView statusTv;
    private Button upgradeBtn;
    /**
     * Written on the UI thread by upgradeSuccess and read by the button handler; once true, a tap
     * closes the screen instead of starting an upgrade.
     */
    private boolean success;

    @Override
    public int getLayoutId() {
        return R.layout.deviceui_activity_fireware_upgrade;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.device_fireware_upgrade_title));
        // The device extra key is DeviceBean's simple class name, so senders must use the same
        // key.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(DeviceBean.class.getSimpleName());
        firmwareUpdateBean = (FirmwareUpdateBean) getIntent().getSerializableExtra("FirewareUpdateBean");

        currentTv = (TextView) findViewById(R.id.deviceui_fireware_current);
        TextView newTv = (TextView) findViewById(R.id.deviceui_fireware_new);
        progressBar = (ProgressBar) findViewById(R.id.deviceui_fireware_progress);
        statusTv = (TextView) findViewById(R.id.deviceui_fireware_status);
        upgradeBtn = (Button) findViewById(R.id.deviceui_fireware_btn);
        // Without the version bean, the version labels keep whatever text the layout gives them.
        if (firmwareUpdateBean != null) {
            currentTv.setText(getString(R.string.device_fireware_current, firmwareUpdateBean.getOldDeviceVersion()));
            newTv.setText(getString(R.string.device_fireware_new, firmwareUpdateBean.getNewDeviceVersion()));
        }
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (success) {
                    closeActivity();
                } else {
                    startUpgrade();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void startUpgrade() {
        // A missing device and an unregistered module id both leave moduleUpgrade null and end in
        // the no-module tip.
        moduleUpgrade = deviceBean == null ? null : DeviceUpgradeManager.getInstance().getModuleUpgrade(deviceBean.getModuleId());
        if (moduleUpgrade == null) {
            tips(getString(R.string.device_fireware_upgrade_nomudule));
            return;
        }
        // Disabling the button stops a second tap from starting a parallel upgrade; only the
        // success or failure callback enables it again.
        upgradeBtn.setEnabled(false);
        upgradeProgress(0);
        // Called first so the implementation already has its listener and the presenter when
        // startDeviceUpgrade runs.
        moduleUpgrade.initUiUpgrade(this, this, mPresenter);
        moduleUpgrade.startDeviceUpgrade(deviceBean, firmwareUpdateBean);
    }

    @Override
    public void upgradeProgress(final int progress) {
        // The progress is shown exactly as reported; no clamping to 0..100 happens here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                statusTv.setText(getString(R.string.device_fireware_upgrading, progress));
            }
        });
    }

    @Override
    public void upgradeSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                success = true;
                progressBar.setProgress(100);
                statusTv.setText(R.string.device_fireware_upgrade_success);
                // After success the new version is shown as the current one, so the screen matches
                // the device without a reload.
                currentTv.setText(getString(R.string.device_fireware_current, firmwareUpdateBean.getNewDeviceVersion()));
                upgradeBtn.setText(R.string.device_fireware_upgrade_done);
                upgradeBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void upgradeFailed(Throwable throwable) {
        // Failure leaves the progress bar at its last value and re-enables the button; success is
        // still false, so the next tap runs startUpgrade again with a fresh lookup.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusTv.setText(R.string.device_fireware_upgrade_fail);
                upgradeBtn.setText(R.string.device_fireware_upgrade_retry);
                upgradeBtn.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only if an upgrade was started on this screen.
        if (moduleUpgrade != null) {
            moduleUpgrade.release();
        }
    }
}
