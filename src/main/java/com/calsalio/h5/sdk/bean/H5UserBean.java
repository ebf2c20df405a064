package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * The user as /v1/user/get returns it (only the id is read).
 */
public class H5UserBean implements Serializable {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
