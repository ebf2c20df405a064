package com.calsalio.basic.utils.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Invisible screen that shows Android's permission prompt for RxPermissions.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 42);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled prompt answers with empty arrays: all asked permissions count as denied.
        String[] asked = permissions.length == 0 ? getIntent().getStringArrayExtra(EXTRA_PERMISSIONS) : permissions;
        RxPermissions.getInstance(this).onRequestPermissionsResult(asked, grantResults);
        finish();
    }
}
