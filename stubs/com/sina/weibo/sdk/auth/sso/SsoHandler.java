// Stand-in for the Weibo SDK (com.sina.weibo.sdk): authorisation. No Weibo client or web page runs here;
// it authorises the Weibo account of this device and reports a fresh token through the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    /** The Weibo account signed in on this device. */
    public static final String DEVICE_UID = "5000000001";
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bundle values = new Bundle();
            values.putString("uid", DEVICE_UID);
            values.putString("access_token", "sina-" + UUID.randomUUID());
            values.putString("expires_in", "2592000");
            values.putString("app_key", authInfo.getAppKey());
            listener.onComplete(values);
        });
    }

    /** The result of the Weibo client's activity; none is started here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
