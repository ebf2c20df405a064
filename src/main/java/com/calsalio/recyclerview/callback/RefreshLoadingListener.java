package com.calsalio.recyclerview.callback;

import android.app.Activity;

/**
 * Builds an app's own refresh header or loading footer for a screen.
 */
public interface RefreshLoadingListener<T> {

    T getHeaderFooter(Activity context);
}
