/*
 * Drives Sina Weibo login. startSinaWeiboLogin stores the listener and starts SSO authorization
 * with this object as the WeiboAuthListener. onComplete reads the uid and access token from the
 * returned Bundle and, if the session is valid, fetches the user profile through HetThirdLoginApi.
 * In bind mode the uid goes straight to getThirdIdSuccess. Otherwise the profile becomes a
 * HetThirdLoginInfo, and query asks the backend about that openid, with SinaLoginResultAction and
 * SinaLoginErrorAction routing the answer into handleQueryResult or handleQueryError. Cancels, SDK
 * exceptions and request failures are reported through the listener's queryError.
 */
package com.calsalio.thirdlogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.biz.HetThirdLoginApi;
import com.calsalio.thirdlogin.callback.AbsAPICallback;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.QueryResult;
import com.calsalio.thirdlogin.model.SinaUserInfo;
import com.calsalio.thirdlogin.model.exception.ApiException;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博登录
 */
public class SinaWeiboLogin implements WeiboAuthListener {
    /**
     * 获取用户信息
     */
    public static final String SINA_WEBO_INFO = "https://api.weibo.com/2/users/show.json";
    /**
     * Comma-separated permission list handed to AuthInfo together with the app key and redirect
     * URL from ThirdPlatformKey.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,"
                    + "statuses_to_me_read,follow_app_official_microblog,"
                    + "invitation_write";
    /**
     * Platform type code sent with the backend query, stored as loginType and reported to
     * getThirdIdSuccess; WeiXinLogin uses "1" in the same places.
     */
    private static final String SINA = "2";
    private Activity mContext;
    private IHetThirdLogin mListener;

    /**
     * These four fields are written only by parseSinaWeiboData; sex keeps its default of 1 until
     * that runs.
     */
    private String avatar_hd;
    private String name;
    private String location;
    private int sex = 1;

    private Oauth2AccessToken mAccessToken;
    private String unionId;

    /**
     * When true, a fetched profile reports the uid through getThirdIdSuccess instead of running
     * query; only the two-argument startSinaWeiboLogin sets it, and nothing here resets it.
     */
    private boolean isBind = false;

    /**
     * Replaced by the constructor argument when that argument is non-empty.
     */
    public String mState = "clife_sina_login";


    /**
     * 微博 Web 授权类，提供登陆等功能
     */
    private AuthInfo mSinaAuthInfo;

    /**
     * SSO 授权认证实例
     */
    private SsoHandler mSinaSsoHandler;

    /**
     * 第三方平台key
     */
    private ThirdPlatformKey mThirdKeyConstant;


    public SinaWeiboLogin(Activity activity, String state) {
        if (!TextUtils.isEmpty(state)) {
            mState = state;
        }
        mContext = activity;
        mThirdKeyConstant = ThirdPlatformKey.getInstance();
        // The SSO objects are built only when a Sina app key exists; without one, mSinaAuthInfo
        // and mSinaSsoHandler stay null, which is why startSinaWeiboLogin checks the key again
        // before authorize.
        if (!TextUtils.isEmpty(mThirdKeyConstant.getSinaAppKey())) {
            mSinaAuthInfo = new AuthInfo(mContext,
                    mThirdKeyConstant.getSinaAppKey(), mThirdKeyConstant.getSinaDirectUrl(), SCOPE);
            mSinaSsoHandler = new SsoHandler(mContext, mSinaAuthInfo);
        }
    }


    /**
     * Maps the profile from the user-info request. Gender "m" gives sex "1", "f" gives "2", and
     * any other value leaves sex unset. Openid and unionid both come from idstr, so the backend
     * query keys on that id.
     */
    private HetThirdLoginInfo convertSinaUserInfo(SinaUserInfo sinaUserInfo) {
        HetThirdLoginInfo info = new HetThirdLoginInfo();
        info.setType(SINA);
        String sex = sinaUserInfo.getGender();
        if ("m".equals(sex)) {
            info.setSex("1");
        } else if ("f".equals(sex)) {
            info.setSex("2");
        }
        info.setCity(sinaUserInfo.getCity());
        info.setHeadimgurl(sinaUserInfo.getProfile_image_url());
        info.setNickname(sinaUserInfo.getScreen_name());
        info.setOpenid(sinaUserInfo.getIdstr());
        info.setProvince(sinaUserInfo.getProvince());
        info.setUnionid(sinaUserInfo.getIdstr());
        return info;
    }

    /**
     * 使用远程服务获取用户信息
     */
    private void getSinaWeiboUserInfo(String accessToken, final String uid) {
        String message = mContext.getResources().getString(R.string.common_third_sina_logining);
        HetThirdLoginApi.getInstance().getSinaUserInfo(SINA_WEBO_INFO, accessToken, uid, message, mContext).subscribe(new AbsAPICallback() {

            @Override
            protected void onError(ApiException ex) {
                Logc.e("===========" + ex.getDisplayMessage(), false);
                if (mListener != null) {
                    mListener.queryError(ex.getCode(), ex.getDisplayMessage());
                }
            }

            // A non-null profile either ends the flow in bind mode or continues into query; a null
            // profile is reported with code -1.
            public void handleUserInfo(SinaUserInfo sinaUserInfo) {
                if (sinaUserInfo != null) {
                    Logc.e("==========onNext", false);
                    HetThirdLoginInfo info = convertSinaUserInfo(sinaUserInfo);
                    if (isBind) {
                        // Bind mode reports the uid from the authorization Bundle, not the idstr
                        // of the fetched profile.
                        mListener.getThirdIdSuccess(uid, SINA);
                    } else {
                        query(info);
                    }

                } else if (mListener != null) {
                    mListener.queryError(-1, "userInfo is null");
                }
            }

            @Override
            public void onNext(Object o) {
                handleUserInfo((SinaUserInfo) o);
            }

        });
    }

    /**
     * Called through SinaLoginResultAction. Code 0 with data records loginType and splits on
     * getFirst(), where 0 means first login.
     */
    final void handleQueryResult(HetThirdLoginInfo info, ApiResult data) {
        if (data.getCode() == 0) {
            QueryResult queryResult = (QueryResult) data.getData();
            if (queryResult != null) {
                info.setType(SINA);
                // loginType is saved before the listener is told, so it is already stored when
                // isFirstLogin or notFirstLogin runs.
                SharePreferencesUtil.putString(mContext, "loginType", SINA);
                if (queryResult.getFirst() == 0) {
                    mListener.isFirstLogin(info);
                } else {
                    mListener.notFirstLogin(info);
                }
            } else {
                // Code 0 without data is still reported as an error, carrying code 0 and the
                // server message.
                mListener.queryError(data.getCode(), data.getMsg());
            }
        } else {
            Logc.e("*********sina query error*********", false);
            mListener.queryError(data.getCode(), data.getMsg());
        }
    }

    /**
     * Failures of the query request arrive through SinaLoginErrorAction and are reported with code
     * -1 and the exception message.
     */
    final void handleQueryError(Throwable e) {
        Logc.e("*********sina query error*********", false);
        mListener.queryError(-1, e.getMessage());
    }


    /**
     * 解析返回的JSON数据。
     */
    private HetThirdLoginInfo parseSinaWeiboData(String json) {
        // Builds login info straight from a raw JSON profile and caches the name, avatar, location
        // and sex in fields.
        HetThirdLoginInfo tmpInfo = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        unionId = jsonObject.optString("idstr");
        name = jsonObject.optString("name");
        avatar_hd = jsonObject.optString("avatar_hd");
        // Avatar URLs ending in "0/0" or "0/1" are replaced with an empty string, so the returned
        // info carries no head image.
        if (avatar_hd.endsWith("0/0") || avatar_hd.endsWith("0/1")) {
            avatar_hd = "";
        }
        String gender = jsonObject.optString("gender");
        location = jsonObject.optString("location");
        // Any gender other than "m", including a missing one, becomes 2, unlike
        // convertSinaUserInfo, which leaves sex unset.
        if ("m".equals(gender)) {
            sex = 1;
        } else {
            sex = 2;
        }

        Logc.i("新浪微博：response:" + json);
        tmpInfo = new HetThirdLoginInfo();
        tmpInfo.setOpenid(unionId);
        tmpInfo.setType(SINA);
        tmpInfo.setNickname(name);
        tmpInfo.setHeadimgurl(avatar_hd);
        tmpInfo.setCity(location);
        tmpInfo.setSex(sex + "");

        // In bind mode the id is reported here as a side effect, and the info is still returned.
        if (isBind) {
            mListener.getThirdIdSuccess(unionId, SINA);
        }
        return tmpInfo;
    }

    private void toBindSinaAccount(String accessToken, String uid) {

    }

    private void query(HetThirdLoginInfo info) {
        String message = mContext.getResources().getString(R.string.common_third_sina_logining);
        // The result and error actions capture this instance and the info, so handleQueryResult
        // can set the type on that same object before handing it to the listener.
        HetThirdLoginApi.getInstance().query(HetThirdLoginConstant.RequestURL.QUERY, info.getOpenid(),SINA,message, mContext).subscribe(SinaLoginResultAction.create(this,info),SinaLoginErrorAction.create(this));
    }


    public SsoHandler getSinaSsoHandler() {
        return mSinaSsoHandler;
    }

    @Override
    public void onCancel() {
        // Cancellation uses code 0 with a localized message.
        mListener.queryError(0, mContext.getResources().getString(R.string.three_login_cancel_auth));
    }

    @Override
    public void onComplete(Bundle bundle) {
        // 从 Bundle 中解析 Token
        mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
        // Oauth2AccessToken decides whether the session is valid, while the profile request uses
        // uid and access_token read as raw Bundle strings.
        String uid = bundle.getString("uid");
        String accessToken = bundle.getString("access_token");
        if (mAccessToken.isSessionValid()) {
            //获取用户信息
            getSinaWeiboUserInfo(accessToken, uid);
        } else {
            String code = bundle.getString("code");
            String message = mContext.getResources().getString(R.string.sina_auth_failure);
            int errorCode = 0;
            // On an invalid session, any "code" value is appended to the message and parsed as the
            // error code; for example, "12" gives errorCode 12, while a non-numeric code falls
            // back to 0.
            if (!TextUtils.isEmpty(code)) {
                message = message + "Obtained the code: " + code;
                try {
                    errorCode = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    errorCode = 0;
                }
            }
            mListener.queryError(errorCode, message);
        }

    }

    @Override
    public void onWeiboException(WeiboException e) {
        // SDK exceptions are reported with code 0 and the exception message.
        mListener.queryError(0, e.getMessage());
    }

    /**
     * Replaces the handler that startSinaWeiboLogin calls authorize on.
     */
    public void setSinaSsoHandler(SsoHandler mSinaSsoHandler) {
        this.mSinaSsoHandler = mSinaSsoHandler;
    }

    /**
     * 新浪微博登陆
     */
    public void startSinaWeiboLogin(IHetThirdLogin listener) {
        //微博登陆
        if (TextUtils.isEmpty(mThirdKeyConstant.getSinaAppKey())) {
            Logc.e("the sinaWeibo AppId  cannot be null!!!", false);
            return;
        }
        // The listener is assigned only after the key check, so an empty key leaves any earlier
        // listener in place and no callback fires.
        mListener = listener;
        // authorize reports back through onComplete, onCancel or onWeiboException on this object.
        mSinaSsoHandler.authorize(this);
    }

    /**
     * 新浪微博登陆
     *
     * @param isBind   是否是为了绑定
     */
    public void startSinaWeiboLogin(IHetThirdLogin listener, boolean isBind) {
        // isBind is stored before delegating and stays set for later one-argument calls on this
        // instance.
        this.isBind = isBind;
        startSinaWeiboLogin(listener);
    }
}
