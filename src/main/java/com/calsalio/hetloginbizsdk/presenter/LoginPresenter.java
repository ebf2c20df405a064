/*
 * Runs the view's login flows: a phone-number regex lookup, an SMS code request, account/password
 * login, phone/code login, and a third-party auto register-and-bind. Each login chains two
 * requests. The first returns an AuthModel that is stored in TokenManager, then flatMap issues a
 * user-info request through HetLoginCommApi, and the resulting HetUserInfoBean is typed, stored in
 * HetUserManager and passed to the view. A rejected first step stops the chain. Thrown errors are
 * cast to ApiException and reported to a view failure callback, and startBind rewrites two kinds
 * of message first.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.R;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.login.LoginContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.log.Logc;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class LoginPresenter extends LoginContract.Presenter {


    @Override
    public void onStart() {

    }

    @Override
    public void checkPhone() {
        mRxManage.add(mModel.checkPhone()
            .subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> stringApiResult) {
                    // The regex reaches the view only for an ok result.
                    if (stringApiResult.isOk()) {
                        String regex = stringApiResult.getData();
                        mView.getPhoneRegexSuccess(regex);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            }));
    }

    @Override
    public void getVeriCode(String mobile) {
        // A server rejection and a thrown error both go to smsGetCodeFailure, giving the view a
        // single failure path for the SMS code request.
        mRxManage.add(mModel.getVeriCode(mobile)
            .subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> result) {
                    if (!result.isOk()) {
                        mView.smsGetCodeFailure(result.getCode(), result.getMsg());
                    } else {
                        mView.smsGetCodeSuccess(result.getData());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    ApiException ex = (ApiException) e;
                    mView.smsGetCodeFailure(ex.getCode(), ex.getMessage());
                }
            }));

    }

    @Override
    public void login(String tag, final String account, String password) {
        mRxManage.add(mModel.login(tag, account, password)
            .filter(new Func1<ApiResult<AuthModel>, Boolean>() {
                @Override
                public Boolean call(ApiResult<AuthModel> result) {
                    if (result.isOk()) {
                        // The token is stored here, before flatMap issues the user-info request.
                        TokenManager.getInstance().setAuthModel(result.getData());
                        return true;
                    }
                    mView.loginFailure(-1, getActivity().getString(R.string.common_login_fail_tips));

                    return false;
                }
            }).flatMap(new Func1<ApiResult<AuthModel>, Observable<? extends ApiResult<HetUserInfoBean>>>() {
                @Override
                public Observable<? extends ApiResult<HetUserInfoBean>> call(ApiResult<AuthModel> result) {
                    // The AuthModel value itself is not read; its arrival only triggers the
                    // user-info request, whose emissions replace the auth result in the chain.
                    HetLoginCommApi commApi = new HetLoginCommApi(activity);
                    return commApi.getUserInfo();
                }
            }).subscribe(new Action1<ApiResult<HetUserInfoBean>>() {
                @Override
                public void call(ApiResult<HetUserInfoBean> result) {
                    // A non-ok user-info result ends the flow with no view callback. On ok, the
                    // bean is stamped with the current time in milliseconds as a decimal string
                    // before it is stored.
                    if (result.isOk()) {
                        HetUserInfoBean data = result.getData();
                        data.setLoginTime(String.valueOf(System.currentTimeMillis()));
                        // The type follows the account: "4" for an email, "3" for a phone
                        // number. Otherwise the value from the server is kept.
                        if (HetLoginSDKStringUtils.isEmail(account)) {
                            data.setType("4");
                        } else if (HetLoginSDKStringUtils.isPhoneNum(account)) {
                            data.setType("3");
                        }
                        // The user model is set in HetUserManager before pushBind runs and before
                        // loginSuccess is called.
                        HetUserManager.getInstance().setUserModel(data);
                        HetUserManager.getInstance().pushBind(getActivity());

                        mView.loginSuccess(result.getData());
                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // An error from either request lands here. Its message is posted under
                    // "login_fail" and then reported with the exception's own code, unlike the -1
                    // used for a non-ok auth result.
                    ApiException ex = (ApiException) e;
                    mRxManage.post("login_fail", ex.getMessage());
                    mView.loginFailure(ex.getCode(), ex.getMessage());
                }
            }));

    }

    @Override
    public void loginByMobilePhone(String tag, String mobilePhone, String code) {
        mRxManage.add(mModel.loginByMobilePhone(tag, mobilePhone, code)
            .filter(new Func1<ApiResult<AuthModel>, Boolean>() {
                @Override
                public Boolean call(ApiResult<AuthModel> result) {
                    // Same gate as login: ok stores the token and continues, while non-ok reports
                    // -1 with the tip and drops the result.
                    if (result.isOk()) {
                        TokenManager.getInstance().setAuthModel(result.getData());

                        return true;
                    }

                    mView.loginFailure(-1, getActivity().getString(R.string.common_login_fail_tips));
                    return false;
                }
            }).flatMap(new Func1<ApiResult<AuthModel>, Observable<? extends ApiResult<HetUserInfoBean>>>() {
                @Override
                public Observable<? extends ApiResult<HetUserInfoBean>> call(ApiResult<AuthModel> result) {
                    HetLoginCommApi commApi = new HetLoginCommApi(activity);

                    return commApi.getUserInfo();
                }
            }).subscribe(new Action1<ApiResult<HetUserInfoBean>>() {
                @Override
                public void call(ApiResult<HetUserInfoBean> result) {
                    if (result.isOk()) {
                        HetUserInfoBean data = result.getData();
                        data.setLoginTime(String.valueOf(System.currentTimeMillis()));
                        // Phone-and-code logins always get type "5", whatever the server sent and
                        // whatever the number looks like.
                        data.setType("5");
                        HetUserManager.getInstance().setUserModel(data);
                        HetUserManager.getInstance().pushBind(getActivity());

                        mView.loginSuccess(result.getData());
                    }


                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // Same error handling as login: post the message under "login_fail", then
                    // report the exception's code and message.
                    ApiException ex = (ApiException) e;
                    mRxManage.post("login_fail", ex.getMessage());
                    mView.loginFailure(ex.getCode(), ex.getMessage());
                }
            }));
    }


    /**
     * 第三方登录时开始自动注册、绑定操作。
     */
    public void startBind(final HetThirdLoginInfo model) {
        // The request bean is built from the third-party info, and bind is called with an empty
        // second argument.
        HetUserInfoBean userModel = generateUserModel(model);
        final HetLoginCommApi api = new HetLoginCommApi(activity);
        mRxManage.add(api.bind(userModel, "")
            .flatMap(new Func1<ApiResult<AuthModel>, Observable<? extends ApiResult<HetUserInfoBean>>>() {
                @Override
                public Observable<? extends ApiResult<HetUserInfoBean>> call(ApiResult<AuthModel> result) {
                    // A non-ok bind result is turned into an ApiException with code 100021408 and
                    // an empty message. That skips the user-info request and reaches the error
                    // handler below, which maps the same code to its own string.
                    if (!result.isOk()) {
                        throw new ApiException(100021408, "");
                    }

                    AuthModel authModel = result.getData();
                    // A missing AuthModel is tolerated: nothing is stored and the user-info
                    // request still runs.
                    if (authModel != null) {
                        Logc.e("#######AuthModel received");
                        TokenManager.getInstance().setAuthModel(authModel);
                    }
                    return api.getUserInfo();
                }
            }).subscribe(new Action1<ApiResult<HetUserInfoBean>>() {
                                @Override
                                public void call(ApiResult<HetUserInfoBean> result) {
                                    // Only an ok user-info result completes the third-party login.
                                    // The fetched bean takes its type from the third-party info
                                    // rather than the server, and unlike the direct logins it gets
                                    // no new login time and no pushBind.
                                    if (result.isOk()) {
                                        HetUserInfoBean userModel = result.getData();

                                        userModel.setType(model.getType());
                                        HetUserManager.getInstance().setUserModel(userModel);

                                        mView.thirdLoginSuccess(userModel);
                                    }

                                }
                            },
                new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    ApiException ex = (ApiException) throwable;
                                    String errorMsg = ex.getMessage();
                                    // Messages are rewritten in order. A connection-failure text
                                    // becomes the timeout tip, then code 100021408 overrides with
                                    // its dedicated text, so for that code the second always wins.
                                    // A null message passes through unchanged unless the code
                                    // matches.
                                    if (errorMsg != null && errorMsg.contains("failed to connect")) {
                                        errorMsg = AppDelegate.getAppContext().getString(R.string.common_login_timeout_tips);
                                    }
                                    if (ex.getCode() == 100021408) {
                                        errorMsg = AppDelegate.getAppContext().getString(R.string.login_error_code_100021408);
                                    }
                                    mView.thirdLoginFailure(ex.getCode(), errorMsg);
                                }
                            }
            ));
    }

    /**
     * Builds the same bean as generateUserModel, except that the third id comes from the openid
     * rather than the unionid.
     */
    private HetUserInfoBean generateUserModelFromOpenid(HetThirdLoginInfo model) {
        HetUserInfoBean bean = new HetUserInfoBean();
        bean.setType(model.getType());
        bean.setUserId("");
        bean.setUserName(model.getNickname());
        bean.setThirdId(model.getOpenid());
        bean.setAvatar(model.getHeadimgurl());
        bean.setLoginTime(String.valueOf(System.currentTimeMillis()));
        bean.setEmail("");
        bean.setPhone("");
        bean.setSex(model.getSex());
        return bean;

    }

    /**
     * Fields with no third-party source are set to empty strings. The login time is stamped when
     * the bean is built, before any request is sent.
     */
    private HetUserInfoBean generateUserModel(HetThirdLoginInfo model) {
        HetUserInfoBean bean = new HetUserInfoBean();
        bean.setType(model.getType());
        bean.setUserId("");
        bean.setUserName(model.getNickname());
        bean.setThirdId(model.getUnionid());
        bean.setAvatar(model.getHeadimgurl());
        bean.setLoginTime(String.valueOf(System.currentTimeMillis()));
        bean.setEmail("");
        bean.setPhone("");
        bean.setSex(model.getSex());
        return bean;

    }


}
