package com.calsalio.basic.constact;

/**
 * App credentials sent with every signed request. AppDelegate.setAppId* may replace them.
 */
public class AppConstant {

    /**
     * The app id the app's own requests send ("30689").
     */
    public static String APPID = "30689";

    /**
     * Key of the request sign and the login password digest; the cloud stand-in uses the same.
     */
    public static String APP_SECRET = "c7f1d2e94a3b4f6e8d0a5b2c9e1f3a47";
}
