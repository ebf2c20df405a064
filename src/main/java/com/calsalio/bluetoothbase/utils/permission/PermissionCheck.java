package com.calsalio.bluetoothbase.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.calsalio.basic.base.RxManage;
import com.calsalio.bluetoothbase.utils.BleUtil;

import rx.functions.Action1;

/**
 * Checks what a BLE connection needs and posts the outcome as one event on mRxManage:
 * "bluetooth_deny" (no permission), "defy_open_bluetooth" (Bluetooth off), "defy_open_gps"
 * (location off) or "bluetooth_ready".
 */
public class PermissionCheck {
    private static PermissionCheck instance;
    private static Context context;
    public RxManage mRxManage = new RxManage();

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static PermissionCheck getInstance() {
        if (instance == null) {
            synchronized (PermissionCheck.class) {
                if (instance == null) {
                    instance = new PermissionCheck();
                }
            }
        }
        return instance;
    }

    public PermissionCheck with(String event, Action1<Object> action) {
        mRxManage.on(event, action);
        return this;
    }

    public void check() {
        if (context == null) {
            throw new NullPointerException("PermissionCheck.init(context) first");
        }
        String event;
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) || (Build.VERSION.SDK_INT >= 31 && !granted(Manifest.permission.BLUETOOTH_CONNECT))) {
            event = "bluetooth_deny";
        } else if (!BleUtil.isBleEnable(context)) {
            event = "defy_open_bluetooth";
        } else if (BleUtil.isLocationOpen(context)) {
            event = "defy_open_gps";
        } else {
            event = "bluetooth_ready";
        }
        mRxManage.post(event, event);
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
