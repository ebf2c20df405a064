package com.calsalio.basic.data.http.okhttp.listener;

import android.app.Activity;

/**
 * Shows and hides the loading dialog of a request that asks for one (see OkHttpTag).
 */
public interface NetworkLoadingListener<T> {
    T showLoading(Activity activity, String message);

    void hideLoading(T dialog);
}
