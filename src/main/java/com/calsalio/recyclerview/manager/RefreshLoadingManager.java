package com.calsalio.recyclerview.manager;

import android.app.Activity;

import com.calsalio.recyclerview.callback.RefreshLoadingListener;

/**
 * App-wide registry of the custom refresh header and loading footer; each get builds a new one
 * for the given activity, or returns null when none is registered.
 */
public class RefreshLoadingManager {

    private static final RefreshLoadingManager MANAGER = new RefreshLoadingManager();

    private RefreshLoadingListener cusRefreshHeader;
    private RefreshLoadingListener cusLoadingFooter;

    public static RefreshLoadingManager getManager() {
        return MANAGER;
    }

    public void setCusRefreshHeader(RefreshLoadingListener cusRefreshHeader) {
        this.cusRefreshHeader = cusRefreshHeader;
    }

    public void setCusLoadingFooter(RefreshLoadingListener cusLoadingFooter) {
        this.cusLoadingFooter = cusLoadingFooter;
    }

    public Object getCusRefreshHeader(Activity activity) {
        return cusRefreshHeader == null ? null : cusRefreshHeader.getHeaderFooter(activity);
    }

    public Object getCusLoadingFooter(Activity activity) {
        return cusLoadingFooter == null ? null : cusLoadingFooter.getHeaderFooter(activity);
    }
}
