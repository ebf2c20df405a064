/*
 * Drives WeChat login in steps. startWeixinLogin registers the app with the WeChat SDK and sends
 * an authorization request, and onResp later receives the SendAuth response along with an
 * Activity. On success, weixin exchanges the code for an access token, then getWeixinInfo fetches
 * the profile. It either reports the unionid in bind mode or runs query against the backend, whose
 * answer returns through WeiXinLoginResultAction or WeiXinLoginErrorAction to handleQueryResult or
 * handleQueryError. After onResp, each branch that stops the flow also finishes that Activity. The
 * listener, tokens and bind flag are instance fields overwritten by each login.
 */
package com.calsalio.thirdlogin;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.biz.HetThirdLoginApi;
import com.calsalio.thirdlogin.callback.AbsAPICallback;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.manager.WXAccessTokenManager;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.QueryResult;
import com.calsalio.thirdlogin.model.WXAuthModel;
import com.calsalio.thirdlogin.model.exception.ApiException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登陆
 */
public class WeiXinLogin {

    /**
     * unionid 微信号的唯一id
     */
    protected String unionid;
    /**
     * 用户的唯一id
     */
    protected String openId;

    /**
     * 访问的token
     */
    protected String access_token;

    /**
     * These four fields are written only by parseWeixinData; sex stays 1 until that runs.
     */
    private String avatarUrl;
    private String nickName;
    private String city;
    private int sex = 1;
    /**
     * In bind mode a fetched profile reports unionid via getThirdIdSuccess instead of querying the
     * backend; it is set by setToBind or the three-argument startWeixinLogin.
     */
    private boolean isToBind = false;

    /**
     * Copied from the private startWeixinLogin arguments; weixin reads the app id and secret from
     * ThirdPlatformKey instead.
     */
    private String mWeixinAppId;
    private String mWeixnAppSecret;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile WeiXinLogin mInstance;


    public static final String WEIXIN_LOGIN_AUTH = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String WEIXIN_USER_INFO = "https://api.weixin.qq.com/sns/userinfo";

    /**
     * Static and sent as the request state; any constructor given a non-empty state overwrites it
     * for every instance, including the shared one.
     */
    public static String mState = "clife_wx_login";
    //do not modify
    public static final String SCOPE_USERINFO = "snsapi_userinfo";

    //API对象
    private IWXAPI api;

    /**
     * Set in the private startWeixinLogin and read by every later callback, most of which check it
     * for null first.
     */
    private IHetThirdLogin mListener;
    /**
     * 第三方平台key
     */
    private ThirdPlatformKey mThirdKeyConstant;


    public WeiXinLogin(String state) {
        if (!TextUtils.isEmpty(state)) {
            mState = state;
        }
        mThirdKeyConstant = ThirdPlatformKey.getInstance();
    }

    /**
     * Ignores null and skips an Activity that is already finishing, so several paths of one flow
     * can call it without finishing twice.
     */
    private void finishAuthActivity(Activity activity) {
        if (activity != null&&!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * The first check avoids locking once the instance exists, and the second stops two threads
     * from both creating one; the instance is built with whatever mState holds at that moment.
     */
    public static WeiXinLogin getInstance() {
        if (mInstance == null) {
            synchronized (WeiXinLogin.class) {
                if (mInstance == null) {
                    mInstance = new WeiXinLogin(mState);
                }
            }
        }
        return mInstance;
    }

    /**
     * 根据access_token,openid,得到用户的信息
     */
    private void getWeixinInfo(final String token, final String unionid, final String openid, final Activity activity) {
        String message = activity.getResources().getString(R.string.common_third_wx_logining);
        HetThirdLoginApi.getInstance().userInfo(WEIXIN_USER_INFO, token, openid, null, message, activity)
                .subscribe(new AbsAPICallback() {
                    @Override
                    protected void onError(ApiException ex) {
                        if (mListener != null) {
                            mListener.queryError(ex.getCode(), ex.getDisplayMessage());
                        }
                        finishAuthActivity(activity);
                    }

                    // The unionid reported for binding comes from the token response captured by
                    // the outer method, not from the profile.
                    public void handleUserInfo(HetThirdLoginInfo info) {
                        if (info != null) {
                            Logc.e("***********","微信用户信息："+info.toString(),false);
                            if (isToBind()) {
                                if (mListener != null) {
                                    mListener.getThirdIdSuccess(unionid, "1");
                                }
                                finishAuthActivity(activity);
                            } else {
                                if (mListener != null && info != null) {
                                    query(activity, info);
                                } else {
                                    finishAuthActivity(activity);
                                }
                            }
                        } else {
                            // A null profile is reported with code -1, and the Activity is
                            // finished.
                            if (mListener != null) {
                                mListener.queryError(-1, "userInfo is null");
                            }
                            finishAuthActivity(activity);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((HetThirdLoginInfo) o);
                    }

                });
    }

    /**
     * Called through WeiXinLoginResultAction. The Activity is finished on every branch, and code 0
     * with null data is reported through queryError.
     */
    final void handleQueryResult(HetThirdLoginInfo info, Activity activity, ApiResult data) {
        if (data.getCode() == 0) {
            QueryResult queryResult = (QueryResult) data.getData();
            if (queryResult != null) {
                // Type "1" and loginType are set before the listener runs, as in SinaWeiboLogin.
                info.setType("1");
                SharePreferencesUtil.putString(activity, "loginType", "1");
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
        finishAuthActivity(activity);
    }

    /**
     * Failures of the query request arrive through WeiXinLoginErrorAction, are reported with code
     * -1 and the exception message, and then the Activity is finished.
     */
    final void handleQueryError(Activity activity,Throwable e) {
        mListener.queryError(-1, e.getMessage());
        finishAuthActivity(activity);
    }

    /**
     * 解析返回的JSON数据。
     */
    private HetThirdLoginInfo parseWeixinData(String json) {
        // Builds login info from a raw profile JSON string and caches its fields; openid is taken
        // from the unionid field set during the token step.
        HetThirdLoginInfo tmpInfo = null;
        JSONObject jsonObject = null;
        try {

            // Re-reads text whose UTF-8 bytes were decoded as ISO-8859-1; for example, "é"
            // mis-read as "Ã©" encodes to %C3%A9 and decodes back to "é".
            String str = URLEncoder.encode(json, "ISO8859-1");
            str = URLDecoder.decode(str, "UTF-8");
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        avatarUrl = jsonObject.optString("headimgurl");
        nickName = jsonObject.optString("nickname");
        city = jsonObject.optString("city");
        // optInt gives 0 when sex is missing or not a number, so the cached sex can become 0
        // rather than keeping the default.
        sex = jsonObject.optInt("sex");
        tmpInfo = new HetThirdLoginInfo();
        tmpInfo.setOpenid(unionid);
        tmpInfo.setNickname(nickName);
        tmpInfo.setHeadimgurl(avatarUrl);
        tmpInfo.setCity(city);
        tmpInfo.setSex(sex + "");
        Logc.e("***********", "微信用户信息："+avatarUrl+"\nnickName:"+nickName+"\ncity:"+city+"\nsex:"+sex, false);

        return tmpInfo;
    }

    private void query(final Activity activity, HetThirdLoginInfo info) {
        String message = activity.getResources().getString(R.string.common_third_wx_logining);
        // The backend first-login check is keyed on the info's openid from the profile response,
        // with type "1"; the Activity travels into both actions so they can finish it.
        HetThirdLoginApi.getInstance().query(HetThirdLoginConstant.RequestURL.QUERY, info.getOpenid(), "1",message, activity).subscribe(WeiXinLoginResultAction.create(this,info,activity),WeiXinLoginErrorAction.create(this,activity));
    }

    /**
     * 使用微信登陆
     */
    private void requestWeiXinToken(Activity activity, SendAuth.Resp resp) {
        //通用登陆处理
        weixin(activity, resp.code);
    }

    private void startWeixinLogin(Activity activity, IHetThirdLogin listener, String appid, String appSecret) {
        // Throws on an empty id or secret, although the public overload already returns early in
        // that case.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appSecret)) {
            throw new UnsupportedOperationException("the WeixinAppId or weixinAppSecret cannot be null");
        }
        mWeixinAppId = appid;
        mWeixnAppSecret = appSecret;
        // The SDK object is created with signature checking on and registered before the listener
        // is stored and the install check runs, so a missing WeChat app is reported through
        // queryError.
        api = WXAPIFactory.createWXAPI(activity, appid, true);
        api.registerApp(appid);
        mListener = listener;
        if (!api.isWXAppInstalled()) {
            //提醒用户没有安装微信
            if (listener != null) {
                listener.queryError(0, "系统检测到您未安装微信");
            }
            Logc.e("系统检测到您未安装微信", false);
            return;
        }
        // sendReq only hands the request to WeChat; its answer arrives later through onResp.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE_USERINFO;
        req.state = mState;
        api.sendReq(req);
    }

    /**
     * 使用微信登陆
     */
    private void weixin(final Activity activity, String code) {
        String message = activity.getResources().getString(R.string.common_third_wx_logining);
        // Exchanges the authorization code for a token with the authorization_code grant, using
        // the app id and secret from ThirdPlatformKey.
        HetThirdLoginApi.getInstance().accessToken(WEIXIN_LOGIN_AUTH, mThirdKeyConstant.getWeixinAppId(), mThirdKeyConstant.getWeixinAppSecret(), code, "authorization_code", message, activity).subscribe(new AbsAPICallback() {
            @Override
            protected void onError(ApiException ex) {
                if (mListener != null) {
                    mListener.queryError(ex.getCode(), ex.getDisplayMessage());
                }
                finishAuthActivity(activity);
            }

            public void handleAuthModel(WXAuthModel authModel) {
                super.onNext(authModel);
                if (authModel != null) {
                    // The whole auth model goes to WXAccessTokenManager, and openid, token and
                    // unionid are copied into fields before the profile request.
                    WXAccessTokenManager.getInstance().setAuthModel(authModel);
                    openId = authModel.getOpenid();
                    access_token = authModel.getAccess_token();
                    unionid = authModel.getUnionid();
                    Logc.e("WXAuthModel:"+authModel.toString(),false);
                    getWeixinInfo(access_token, unionid, openId, activity);
                } else {
                    if (mListener != null) {
                        mListener.queryError(-1, "authModel is null");
                    }
                    finishAuthActivity(activity);
                }
            }

            @Override
            public void onNext(Object o) {
                handleAuthModel((WXAuthModel) o);
            }
        });
    }


    public IWXAPI getWXApi() {
        return api;
    }

    public boolean isToBind() {
        return isToBind;
    }

    /**
     * 回调结果处理
     */
    public void onResp(Activity activity, SendAuth.Resp resp) {

        // Only 0 continues the flow, returning without finishing. Refusal (-4), cancel (-2) and
        // any other code report code 0 with a localized message and fall through to
        // finishAuthActivity; for example, errCode 7 gives the failure text plus " errCode = 7".
        switch (resp.errCode) {
            case -4: // 拒绝授权
                if (mListener != null && activity != null) {
                    mListener.queryError(0, activity.getResources().getString(R.string.three_login_auth_failure));
                }
                break;
            case -2: // 用户取消
                if (mListener != null && activity != null) {
                    mListener.queryError(0, activity.getResources().getString(R.string.three_login_cancel));
                }
                break;
            case 0: // 授权成功
                //获取用户信息
                Logc.e("*******", "========ERR_OK,requestWeiXinToken===========", false);
                // Without an Activity the token request cannot read its message string, so the
                // flow stops here; finishAuthActivity ignores null.
                if (activity == null) {
                    Logc.e("context is not null", false);
                    finishAuthActivity(activity);
                    return;
                }
                requestWeiXinToken(activity, resp);
                return;
            default:
                if (mListener != null && activity != null) {
                    mListener.queryError(0, activity.getResources().getString(R.string.three_login_failure) + " errCode = " + Integer.toString(resp.errCode));
                }
                break;
        }
        finishAuthActivity(activity);
    }

    /**
     * Changes only the bind flag; it takes effect on the next profile fetch of this instance.
     */
    public void setToBind(boolean isBind) {
        this.isToBind = isBind;
    }

    /**
     * 微信登陆
     */
    public void startWeixinLogin(Activity activity, IHetThirdLogin listener) {
        String appId = mThirdKeyConstant.getWeixinAppId();
        String appSecret = mThirdKeyConstant.getWeixinAppSecret();
        // Both checks report code -1 and return before touching the SDK, so the throwing private
        // overload is not reached from here with empty keys.
        if (activity == null) {
            if (listener != null) {
                listener.queryError(-1, "context cannot be null ！");
            }
            Logc.e("context cannot be null ！！！", false);
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            if (listener != null) {
                listener.queryError(-1, "context cannot be null ！");
            }
            Logc.e("the WXAppId and WXAppSecret cannot be null!!!", false);
            return;
        }
        startWeixinLogin(activity, listener, mThirdKeyConstant.getWeixinAppId(), mThirdKeyConstant.getWeixinAppSecret());
    }

    /**
     * 微信登陆
     *
     * @param isBind   是否是为了绑定
     */
    public void startWeixinLogin(Activity activity, IHetThirdLogin listener, boolean isBind) {
        // The bind flag is stored before delegating and stays set for later two-argument calls on
        // this instance.
        this.isToBind = isBind;
        startWeixinLogin(activity, listener);
    }
}
