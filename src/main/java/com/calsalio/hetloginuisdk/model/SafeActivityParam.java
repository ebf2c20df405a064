package com.calsalio.hetloginuisdk.model;

/**
 * Rows of the account-and-security screen that the app hides.
 */
public class SafeActivityParam {

    private boolean hidePhone;
    private boolean hideEmail;

    public SafeActivityParam(boolean hidePhone, boolean hideEmail) {
        this.hidePhone = hidePhone;
        this.hideEmail = hideEmail;
    }

    public boolean isHidePhone() {
        return hidePhone;
    }

    public boolean isHideEmail() {
        return hideEmail;
    }
}
