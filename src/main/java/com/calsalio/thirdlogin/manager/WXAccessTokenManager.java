/*
 * Keeps the last WeChat authorisation in memory in one lazily created instance. getAuthModel
 * returns null until setAuthModel is called, and nothing here persists the value or checks expiry.
 */
package com.calsalio.thirdlogin.manager;

import com.calsalio.thirdlogin.model.WXAuthModel;

/**
 * Holds the last WeChat authorisation.
 */
public class WXAccessTokenManager {

    private static volatile WXAccessTokenManager mInstance;
    private WXAuthModel mAuthModel;

    public static WXAccessTokenManager getInstance() {
        if (mInstance == null) {
            synchronized (WXAccessTokenManager.class) {
                if (mInstance == null) {
                    mInstance = new WXAccessTokenManager();
                }
            }
        }
        return mInstance;
    }

    public WXAuthModel getAuthModel() {
        return mAuthModel;
    }

    /**
     * Passing null clears the stored authorisation.
     */
    public void setAuthModel(WXAuthModel authModel) {
        mAuthModel = authModel;
    }
}
