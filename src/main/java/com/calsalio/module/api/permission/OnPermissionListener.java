/*
 * Result of a permission request: a granted flag, or an error.
 */
package com.calsalio.module.api.permission;

public interface OnPermissionListener {
    void onSucess(boolean granted);

    void onFailed(Throwable throwable);
}
