/*
 * Lazily created, double-checked singleton that stores one SafeActivityParam for other screens to
 * read back; the private constructor leaves getInstance as the only way to obtain it.
 */
package com.calsalio.hetloginuisdk.manager;

import com.calsalio.hetloginuisdk.model.SafeActivityParam;

public class HetLoginUIManager {

    private static volatile HetLoginUIManager sInstance;

    private HetLoginUIManager() {
    }

    public static HetLoginUIManager getInstance() {
        if (sInstance == null) {
            synchronized (HetLoginUIManager.class) {
                if (sInstance == null) {
                    sInstance = new HetLoginUIManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts null and stays null until setSafeActivityParam is called; each call replaces the
     * previous value.
     */
    private SafeActivityParam mSafeActivityParam;

    public SafeActivityParam getSafeActivityParam() {
        return mSafeActivityParam;
    }

    public void setSafeActivityParam(SafeActivityParam activityParam) {
        this.mSafeActivityParam = activityParam;
    }

}
