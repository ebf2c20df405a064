/*
 * Requests permissions for an activity; results come through OnPermissionListener.
 */
package com.calsalio.module.api.permission;

import android.app.Activity;

public interface IPermissionApi {
    void requestPermissions(Activity activity, OnPermissionListener onPermissionListener, String... permissionTypes);
}
