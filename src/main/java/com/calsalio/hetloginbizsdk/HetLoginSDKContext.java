/*
 * Holds a single lazily created instance, made under a class lock, that stores the Android Context
 * passed to init and returns it from getContext.
 */
package com.calsalio.hetloginbizsdk;

import android.content.Context;

public class HetLoginSDKContext {
    private Context mContext;

    private static HetLoginSDKContext mInstance;

    private HetLoginSDKContext() {
    }


    public static HetLoginSDKContext getInstance() {

        synchronized (HetLoginSDKContext.class) {
            if (mInstance == null) {
                mInstance = new HetLoginSDKContext();
            }
        }
        return mInstance;

    }

    /**
     * Until init runs, getContext returns null; a later call replaces the stored Context.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
    }


    public Context getContext() {
        return mContext;
    }

}
