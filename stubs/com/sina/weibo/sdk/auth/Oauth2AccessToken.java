// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a token read from an authorisation's result bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (bundle != null) {
            t.uid = bundle.getString("uid");
            t.token = bundle.getString("access_token");
            String expires = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expires)) {
                t.expiresTime = System.currentTimeMillis() + Long.parseLong(expires) * 1000L;
            }
        }
        return t;
    }

    /** A token is valid while it is present and not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
