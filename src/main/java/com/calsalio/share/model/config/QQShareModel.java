package com.calsalio.share.model.config;

/**
 * Whether QQ also offers sign-in.
 */
public class QQShareModel {

    private boolean doQQLogin = true;

    public boolean isDoQQLogin() {
        return doQQLogin;
    }
}
