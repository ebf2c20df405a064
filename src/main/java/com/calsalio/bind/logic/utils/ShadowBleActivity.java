/*
 * A short-lived activity that asks the user to turn on Bluetooth and forwards the outcome to the
 * BLE module held by ModuleManager. Each launch or new intent starts the enable request.
 * onActivityResult then either resumes scanning and configuration or reports a failure reason, and
 * the activity closes itself afterwards.
 */
package com.calsalio.bind.logic.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bluetoothbase.utils.BleUtil;

public class ShadowBleActivity extends Activity {

    /**
     * Same value as BindUtil.OPEN_BLE, and it is matched against the request code in
     * onActivityResult.
     */
    private final int OPEN_BLE = 190;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips the request, so a recreated activity does not open a second
        // enable dialog.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        openBel(this);
    }

    // 打开蓝牙
    private void openBel(Activity activity) {
        // On this model, the adapter is enabled directly without a dialog, so this path produces
        // no activity result.
        if (SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")) {
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (OPEN_BLE == requestCode) {// 蓝牙开启界面
            if (resultCode == Activity.RESULT_OK) {// 打开
                try {
                    // RESULT_OK alone is not trusted: support and enabled state are checked again
                    // before resuming, and each failing check sends its own reason string.
                    if (BleUtil.isSupportBle(AppDelegate.getAppContext())) {// 硬件支持
                        if (BleUtil.isBleEnable(AppDelegate.getAppContext())) {// 打开
                            // Scan listeners are notified first, then configuration starts.
                            ModuleManager.getInstance().getBle().notifyBleScan();
                            ModuleManager.getInstance().getBle().startConfig();
                        } else {
                            ModuleManager.getInstance().getBle().notifyBleScanFailed("ble is off");
                        }
                    } else {
                        ModuleManager.getInstance().getBle().notifyBleScanFailed("ble is not support");
                    }
                } catch (Exception e) {
                    // Exceptions from the module calls are only printed, and the activity still
                    // finishes below.
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {// 几个关闭的操作
                try {
                    ModuleManager.getInstance().getBle().notifyBleScanFailed("ble refuse");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs for every request code and result, so the activity never stays open after a result
        // arrives.
        finish();
    }
}
