/*
 * Serializable pair of the access and refresh tokens. TokenManager stores it as JSON with Gson, so
 * these field names are the stored keys.
 */
package com.calsalio.basic.data.api.token.model;

import java.io.Serializable;

/**
 * Login token pair from login, bind, set-password and refresh answers.
 */
public class AuthModel implements Serializable {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return "AuthModel{accessToken='" + accessToken + "', refreshToken='" + refreshToken + "'}";
    }
}
