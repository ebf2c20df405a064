// Stand-in for the QQ SDK (com.tencent.tauth): login and share. No QQ client runs here: login
// authorises the QQ account of this device (an open id per app id) and a share with a target URL
// is accepted; each reports back through its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        // The open id depends only on the app id, so it is the same on every device and run;
        // expires_in is fixed.
        final String openId = UUID.nameUUIDFromBytes(("qq:" + token.getAppId()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        post(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                json.put("openid", openId);
                json.put("access_token", "qq-" + UUID.randomUUID());
                json.put("expires_in", "7776000");
                listener.onComplete(json);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /**
     * expiresIn is ignored here; only the token is stored.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /** Results of the QQ client's activity; none is started here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void share(final Bundle params, final IUiListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(params.getString("targetUrl"))) {
                listener.onError(new UiError(-6, "targetUrl is empty", null));
                return;
            }
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
