/*
 * Sends a web page to WeChat, Weibo or QQ through each platform's SDK, chosen by the page's
 * platform. Every path first checks for the needed app key from ThirdPlatformKey. It then fills
 * the SDK's message from the page's fields and routes the result to success, failure or cancel,
 * which call the page's ICommonShareListener with a string-resource message. WeChat results are
 * reported outside this class, so that path reports only failures that happen before the request
 * is sent.
 */
package com.calsalio.share.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.share.R;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.model.ThirdPlatformKey;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares a web page through the chosen platform's SDK and reports the outcome to the page's listener.
 */
public class CommonShareOperate {

    private final Activity mActivity;

    public CommonShareOperate(Activity activity) {
        mActivity = activity;
    }

    public void shareWebpage(CommonShareWebpage page) {
        CommonSharePlatform platform = page.getSharePlatform();
        // Switching on a null platform throws NullPointerException.
        switch (platform) {
            case WeixinFriend:
            case WeixinFriendCircle:
                shareToWeixin(page, platform == CommonSharePlatform.WeixinFriendCircle);
                break;
            case SinaWeibo:
                shareToWeibo(page);
                break;
            case QQ_Friend:
            case QQ_Zone:
                shareToQQ(page, platform == CommonSharePlatform.QQ_Zone);
                break;
        }
    }

    private void shareToWeixin(CommonShareWebpage page, boolean timeline) {
        String appId = ThirdPlatformKey.getInstance().getWeixinAppId();
        // With no app id configured, the listener gets a failure and no SDK object is created.
        if (TextUtils.isEmpty(appId)) {
            failure(page, mActivity.getString(R.string.share_no_app_key));
            return;
        }
        // The last argument turns on the SDK's signature check; registerApp must run before any
        // request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            failure(page, mActivity.getString(R.string.share_wx_not_installed));
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(page.getWebpageUrl()));
        msg.title = page.getTitle();
        msg.description = page.getDescription();
        if (page.getBm() != null) {
            msg.setThumbImage(page.getBm());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time-based transaction gives each request its own id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WeixinFriendCircle goes to the Moments timeline, and WeixinFriend goes to a chat.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // WeChat reports the result to its own entry activity.
        if (!api.sendReq(req)) {
            failure(page, mActivity.getString(R.string.share_failure));
        }
    }

    private void shareToWeibo(final CommonShareWebpage page) {
        ThirdPlatformKey key = ThirdPlatformKey.getInstance();
        if (TextUtils.isEmpty(key.getSinaAppKey())) {
            failure(page, mActivity.getString(R.string.share_no_app_key));
            return;
        }
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(mActivity, key.getSinaAppKey());
        api.registerApp();
        WebpageObject webpage = new WebpageObject();
        // The same time-based string serves as the object's identify and as the request
        // transaction.
        webpage.identify = String.valueOf(System.currentTimeMillis());
        webpage.title = page.getTitle();
        webpage.description = page.getDescription();
        webpage.actionUrl = page.getWebpageUrl();
        webpage.defaultText = page.getTitle();
        if (page.getBm() != null) {
            webpage.setThumbImage(page.getBm());
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.mediaObject = webpage;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = webpage.identify;
        request.multiMessage = message;
        // Auth info is built from the app key and the redirect url, with an empty scope string.
        AuthInfo authInfo = new AuthInfo(mActivity, key.getSinaAppKey(), key.getSinaDirectUrl(), "");
        // The listener's three callbacks map to success, failure with the exception's message, and
        // cancel.
        api.sendRequest(mActivity, request, authInfo, null, new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                success(page);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                failure(page, e.getMessage());
            }

            @Override
            public void onCancel() {
                cancel(page);
            }
        });
    }

    private void shareToQQ(final CommonShareWebpage page, boolean qzone) {
        String appId = ThirdPlatformKey.getInstance().getQqAppId();
        if (TextUtils.isEmpty(appId)) {
            failure(page, mActivity.getString(R.string.share_no_app_key));
            return;
        }
        // Built with the application context; the Activity is passed only to the share calls
        // below.
        Tencent tencent = Tencent.createInstance(appId, mActivity.getApplicationContext());
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                success(page);
            }

            @Override
            public void onError(UiError e) {
                failure(page, e.errorMessage);
            }

            @Override
            public void onCancel() {
                cancel(page);
            }
        };
        Bundle params = new Bundle();
        if (qzone) {
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, page.getTitle());
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, page.getDescription());
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, page.getTargetUrl());
            // Qzone takes a list of image urls, which is left empty when the page has no imgUrl.
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(page.getImgUrl())) {
                images.add(page.getImgUrl());
            }
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
            tencent.shareToQzone(mActivity, params, listener);
        } else {
            // A QQ chat share takes a single image url and the app name instead of a list.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, page.getTitle());
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, page.getDescription());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, page.getTargetUrl());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, page.getImgUrl());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, page.getAppName());
            tencent.shareToQQ(mActivity, params, listener);
        }
    }

    private void success(CommonShareWebpage page) {
        // A page without a ui listener simply drops the outcome; success, failure and cancel all
        // follow this pattern.
        ICommonShareListener l = page.getUiListener();
        if (l != null) {
            l.onShareSuccess(page.getSharePlatform(), mActivity.getString(R.string.share_success));
        }
    }

    private void failure(CommonShareWebpage page, String msg) {
        ICommonShareListener l = page.getUiListener();
        if (l != null) {
            l.onShareFialure(page.getSharePlatform(), msg);
        }
    }

    private void cancel(CommonShareWebpage page) {
        ICommonShareListener l = page.getUiListener();
        if (l != null) {
            l.onShareCancel(page.getSharePlatform(), mActivity.getString(R.string.share_cancelled));
        }
    }
}
