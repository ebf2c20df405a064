// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no Weibo service runs here; a share with a link is
// accepted and reported back through the listener, one without is refused.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return !TextUtils.isEmpty(appKey);
            }

            @Override
            public boolean sendRequest(Activity activity, final SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, final WeiboAuthListener listener) {
                // Unlike the Weibo SDK, no share page opens; the listener hears back on the main
                // thread, and a completed share carries an empty Bundle.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (request.multiMessage == null || request.multiMessage.mediaObject == null
                            || TextUtils.isEmpty(request.multiMessage.mediaObject.actionUrl)) {
                        listener.onWeiboException(new WeiboException("share content is empty"));
                    } else {
                        listener.onComplete(new Bundle());
                    }
                });
                return true;
            }
        };
    }
}
