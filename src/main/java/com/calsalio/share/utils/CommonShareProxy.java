package com.calsalio.share.utils;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.Tencent;

/**
 * Hands the results of the platform clients' activities to the QQ SDK.
 */
public class CommonShareProxy {

    public CommonShareProxy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }
}
