/*
 * Requests coarse and fine location permission before BLE work when the system needs it, and
 * reports the outcome through a PermissionListener.
 */
package com.calsalio.bind.logic.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;

public class PermissionUtils {

    public static void checkBleLocationPermission(Context activity, PermissionListener listener) {
        // Below API 23, or with location services on, no request is made and the listener gets
        // true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BleUtil.isLocationOff(activity)) {
            // The request goes through the RxPermissions instance for the application context, not
            // the Context passed in.
            RxPermissions rxPermissions = RxPermissions.getInstance(AppDelegate.getAppContext());
            // The callback logs the outcome and then hands the same granted flag to the listener.
            rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
                if (granted) {
                    Logc.i("@@@@@@@@@@@@@权限:申请成功");
                } else {
                    Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@权限:申请失败");
                }
                // A null listener is allowed; the request still runs and only the log records the
                // result.
                if (listener != null) {
                    listener.onGrant(granted);
                }
            });
        } else {
            if (listener != null) {
                listener.onGrant(true);
            }
        }

    }
}
