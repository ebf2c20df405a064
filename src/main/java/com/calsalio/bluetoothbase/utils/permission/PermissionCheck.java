/*
 * Decides whether BLE can be used now, turns the answer into one event name, and runs the action
 * registered for that name. init must run before check(), which throws without a context. The
 * conditions are tested in a fixed order (permission, Bluetooth power, location, then ready), so
 * only the first one that fails is reported. For example, with permission granted and both
 * Bluetooth and location off, the result is "defy_open_bluetooth", and "defy_open_gps" never fires
 * on that check.
 */
package com.calsalio.bluetoothbase.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.base.RxManage;
import com.calsalio.bluetoothbase.utils.BleUtil;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Checks what a BLE connection needs; the outcome is one of "bluetooth_deny" (no permission),
 * "defy_open_bluetooth" (Bluetooth off), "defy_open_gps" (location off) or "bluetooth_ready".
 * Actions given with with() answer the next check() only (on the main thread), so repeated
 * connects don't pile up listeners. mRxManage carries the callers' own events.
 */
public class PermissionCheck {
    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile PermissionCheck instance;
    /**
     * Stored as the application context, so holding it statically does not pin an activity.
     */
    private static Context context;
    public RxManage mRxManage = new RxManage();
    /**
     * Maps event name to action; a second with() for the same event replaces the earlier action.
     */
    private final Map<String, Action1<Object>> pending = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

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

    public synchronized PermissionCheck with(String event, Action1<Object> action) {
        pending.put(event, action);
        return this;
    }

    public void check() {
        if (context == null) {
            throw new NullPointerException("PermissionCheck.init(context) first");
        }
        String event;
        // Fine location is required on every version, and from API 31 the BLUETOOTH_CONNECT
        // runtime permission is also required.
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) || (Build.VERSION.SDK_INT >= 31 && !granted(Manifest.permission.BLUETOOTH_CONNECT))) {
            event = "bluetooth_deny";
        } else if (!BleUtil.isBleEnable(context)) {
            event = "defy_open_bluetooth";
        } else if (BleUtil.isLocationOff(context)) {
            event = "defy_open_gps";
        } else {
            event = "bluetooth_ready";
        }
        final Action1<Object> action;
        // Reading and clearing happen under the lock with() uses, so the actions for the outcomes
        // that did not occur are discarded as well.
        synchronized (this) {
            action = pending.get(event);
            pending.clear();
        }
        if (action != null) {
            final String outcome = event;
            // The action runs later on the main looper, not inside check(), even when check() is
            // called on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.call(outcome);
                }
            });
        }
    }

    /**
     * Checks this process's own pid and uid, so the app's grant can be tested without an Activity.
     */
    private boolean granted(String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
