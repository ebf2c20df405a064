/*
 * Signs in with QQ through the QQ SDK, then asks the vendor whether that QQ account has logged in
 * before. startQQLogin stores the listener and the bind flag and starts authorisation. The host
 * activity must pass its results to onActivityResult so the SDK can call mLoginListener. With
 * isBind set, the flow stops at the openid. Otherwise getUserInfo reads the profile into a
 * HetThirdLoginInfo, query sends it on, and the answer comes back through handleQueryResult or
 * handleQueryError. Every outcome reaches the listener set by the latest startQQLogin.
 */
package com.calsalio.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.biz.HetThirdLoginApi;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.QueryResult;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录
 */
public class QQLogin {
    /**
     * Platform type code for QQ, sent to the query and stored as loginType.
     */
    private static final String QQ = "3";
    private final Activity mContext;
    private IHetThirdLogin mListener;
    private Tencent mTencent;
    private boolean isBind;

    /**
     * Shared by login and onActivityResult, so a result delivered through the activity reaches the
     * same handler.
     */
    private final IUiListener mLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            String openid = json.optString("openid");
            String token = json.optString("access_token");
            // A response lacking either openid or access_token is reported as an authorisation
            // failure with code 0.
            if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)) {
                mListener.queryError(0, mContext.getString(R.string.three_login_auth_failure));
                return;
            }
            // Stored on the Tencent instance so the token that getUserInfo takes from getQQToken
            // carries them.
            mTencent.setOpenId(openid);
            mTencent.setAccessToken(token, json.optString("expires_in"));
            if (isBind) {
                mListener.getThirdIdSuccess(openid, QQ);
            } else {
                getUserInfo(openid);
            }
        }

        @Override
        public void onError(UiError e) {
            mListener.queryError(e.errorCode, e.errorMessage);
        }

        @Override
        public void onCancel() {
            mListener.queryError(0, mContext.getString(R.string.three_login_cancel_auth));
        }
    };

    public QQLogin(Activity activity) {
        mContext = activity;
    }

    /**
     * Authorises with QQ, then (unless only the id is wanted for binding) reads the profile and
     * runs the vendor query; the outcome reaches the listener.
     */
    public void startQQLogin(IHetThirdLogin listener, boolean isBind) {
        String appId = ThirdPlatformKey.getInstance().getQqAppId();
        if (TextUtils.isEmpty(appId)) {
            Logc.e("the QQ AppId cannot be null!!!", false);
            if (listener != null) {
                listener.queryError(-1, "the QQ AppId cannot be null");
            }
            return;
        }
        // Set only after the AppId check, so a missing AppId is reported to the new listener
        // without replacing the stored one.
        mListener = listener;
        this.isBind = isBind;
        // A fresh Tencent instance is made on each call. onActivityResult ignores results until
        // the first one exists.
        mTencent = Tencent.createInstance(appId, mContext.getApplicationContext());
        mTencent.login(mContext, "all", mLoginListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
        }
    }

    private void getUserInfo(final String openid) {
        new UserInfo(mContext, mTencent.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                HetThirdLoginInfo info = new HetThirdLoginInfo();
                info.setType(QQ);
                info.setOpenid(openid);
                // The unionid is set to the same openid value.
                info.setUnionid(openid);
                info.setNickname(json.optString("nickname"));
                info.setHeadimgurl(json.optString("figureurl_qq_2"));
                // Gender "男" maps to "1". Any other value, including an empty or missing one, maps
                // to "2".
                info.setSex("男".equals(json.optString("gender")) ? "1" : "2");
                info.setProvince(json.optString("province"));
                info.setCity(json.optString("city"));
                query(info);
            }

            @Override
            public void onError(UiError e) {
                mListener.queryError(e.errorCode, e.errorMessage);
            }

            @Override
            public void onCancel() {
                mListener.queryError(0, mContext.getString(R.string.three_login_cancel));
            }
        });
    }

    private void query(HetThirdLoginInfo info) {
        String message = mContext.getResources().getString(R.string.common_third_qq_logining);
        // The vendor query is keyed by the openid and type "3". message is the text passed along
        // while the query runs.
        HetThirdLoginApi.getInstance().query(HetThirdLoginConstant.RequestURL.QUERY, info.getOpenid(), QQ, message,
                mContext).subscribe(QQLoginResultAction.create(this, info), QQLoginErrorAction.create(this));
    }

    /**
     * Called through QQLoginResultAction; getFirst() == 0 means a first login.
     */
    final void handleQueryResult(HetThirdLoginInfo info, ApiResult data) {
        // Only code 0 with a non-null QueryResult counts as success. Code 0 without data reports
        // code 0 and the server message.
        if (data.getCode() == 0) {
            QueryResult queryResult = (QueryResult) data.getData();
            if (queryResult != null) {
                info.setType(QQ);
                // The login type is saved before the listener runs, so the listener already sees
                // "3" under loginType.
                SharePreferencesUtil.putString(mContext, "loginType", QQ);
                if (queryResult.getFirst() == 0) {
                    mListener.isFirstLogin(info);
                } else {
                    mListener.notFirstLogin(info);
                }
            } else {
                mListener.queryError(data.getCode(), data.getMsg());
            }
        } else {
            mListener.queryError(data.getCode(), data.getMsg());
        }
    }

    /**
     * Called through QQLoginErrorAction; transport failures are reported with code -1.
     */
    final void handleQueryError(Throwable e) {
        mListener.queryError(-1, e.getMessage());
    }
}
