/*
 * A concrete `DfuBaseService` that `Nordic52840Manager` starts, with no notification target
 * `Activity`.
 */
package com.calsalio.nordicupgrade;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
