package com.calsalio.ui.sdk.manager;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;

/**
 * Hands out an app-supplied loading dialog. No app in this tree registers one here (the app
 * registers its own with the bind SDK), so callers get null and use CommonProgressDialog.
 */
public class CommonCusLoadingManager {

    private static final CommonCusLoadingManager INSTANCE = new CommonCusLoadingManager();

    public static CommonCusLoadingManager getInstance() {
        return INSTANCE;
    }

    public NetworkLoadingListener getCusLoadingDialog() {
        return null;
    }
}
