package com.calsalio.basic.data.api.token;

/**
 * Holder of the login status for the app's lifetime; released when the app terminates.
 */
public class UserLoginStatusManager {
    private static UserLoginStatusManager instance;

    private UserLoginStatusManager() {
    }

    public static synchronized UserLoginStatusManager getInstance() {
        if (instance == null) {
            instance = new UserLoginStatusManager();
        }
        return instance;
    }

    public void onTerminate() {
        synchronized (UserLoginStatusManager.class) {
            instance = null;
        }
    }
}
