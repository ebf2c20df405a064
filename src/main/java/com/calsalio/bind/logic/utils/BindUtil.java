/*
 * Checks whether a bind type needs Bluetooth LE and whether the adapter can be used, starting an
 * enable request when Bluetooth is off.
 */
package com.calsalio.bind.logic.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bluetoothbase.utils.BleUtil;

public class BindUtil {

    /**
     * Request code for the enable dialog; the calling activity receives it in onActivityResult.
     */
    public static final int OPEN_BLE = 190;

    /**
     * 鉴定是否蓝牙链接,目前只验证未打开时
     */
    public static boolean isBle(Activity myActivity, int bindType) throws Exception {
        // A false result means either the type is not BLE or an enable request has just been
        // started.
        if (BleModuleManager.isBle(bindType)) {
            // 1.硬件不支持
            if (!BleUtil.isSupportBle(AppDelegate.getAppContext())) {
                // Missing hardware is reported by throwing rather than by the return value, so
                // callers must catch it.
                throw new Exception("本机没有找到蓝牙硬件或驱动");
            }
            // 2.蓝牙打开状态(本地未开启蓝牙)
            if (BleUtil.isBleEnable(AppDelegate.getAppContext())) {
                return true;
            } else {  // 主动启动蓝牙
                openBel(myActivity);
                return false;
            }
        }
        return false;
    }

    // 打开蓝牙
    private static void openBel(Activity activity) {
        // On this one model, the adapter is switched on directly, so no activity result with
        // OPEN_BLE is produced.
        if (SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")) {
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLE);
        }
    }
}
