package com.calsalio.share.model.config;

/**
 * Whether the platform also offers sign-in.
 */
public class WXShareModel {

    private boolean doLogin = true;

    public boolean isDoLogin() {
        return doLogin;
    }
}
