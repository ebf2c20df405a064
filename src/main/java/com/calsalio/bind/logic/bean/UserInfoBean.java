/*
 * Holds the user's id, readable only through its getter.
 */
package com.calsalio.bind.logic.bean;

import java.io.Serializable;

/**
 * The logged-in user (/user/get).
 */
public class UserInfoBean implements Serializable {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
