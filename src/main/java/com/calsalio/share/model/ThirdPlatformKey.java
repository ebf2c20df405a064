/*
 * Holds, in one process-wide instance, the ShareArgsBean the app supplies, and reads each platform
 * key from it so login and share code can fetch keys without keeping the bean.
 */
package com.calsalio.share.model;

import com.calsalio.library.share.ShareArgsBean;

/**
 * The app keys of the share and sign-in platforms, read from the ShareArgsBean the app gives.
 */
public class ThirdPlatformKey {

    private static volatile ThirdPlatformKey mInstance;
    private ShareArgsBean mArgs = new ShareArgsBean();

    public static ThirdPlatformKey getInstance() {
        if (mInstance == null) {
            synchronized (ThirdPlatformKey.class) {
                if (mInstance == null) {
                    mInstance = new ThirdPlatformKey();
                }
            }
        }
        return mInstance;
    }

    public void setShareArgs(ShareArgsBean args) {
        // A null argument is swapped for an empty bean, so the getters never dereference null.
        // Until this is called, they read the default bean created with the field.
        mArgs = args == null ? new ShareArgsBean() : args;
    }

    public String getWeixinAppId() {
        return mArgs.getwXAppId();
    }

    public String getWeixinAppSecret() {
        return mArgs.getwXAppSecret();
    }

    public String getSinaAppKey() {
        return mArgs.getSinaAppKey();
    }

    public String getSinaDirectUrl() {
        return mArgs.getSinaRedirectUrl();
    }

    public String getQqAppId() {
        return mArgs.getQqAppId();
    }
}
