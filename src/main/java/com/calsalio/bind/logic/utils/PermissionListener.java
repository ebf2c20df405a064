/*
 * Reports whether a requested permission was granted, as one boolean.
 */
package com.calsalio.bind.logic.utils;

public interface PermissionListener {
    void onGrant(boolean granted);
}
