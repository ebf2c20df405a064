// Stand-in for the QQ SDK (com.tencent.connect): the profile of the logged-in QQ account. No QQ server
// is asked; the account of this device answers.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
                listener.onError(new UiError(100030, "not logged in", null));
                return;
            }
            try {
                // Unlike the QQ SDK, no request goes out; the profile is fixed except the
                // nickname, built from the first six characters of the open id.
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                json.put("nickname", "QQ" + token.getOpenId().substring(0, 6));
                json.put("gender", "男");
                json.put("province", "广东");
                json.put("city", "深圳");
                json.put("figureurl_qq_2", "");
                listener.onComplete(json);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
    }
}
