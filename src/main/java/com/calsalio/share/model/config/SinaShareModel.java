package com.calsalio.share.model.config;

/**
 * Whether the platform also offers sign-in.
 */
public class SinaShareModel {

    private boolean doLogin = true;

    public boolean isDoLogin() {
        return doLogin;
    }
}
