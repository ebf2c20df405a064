/*
 * Issues the account-login requests (password login, SMS-code login, code sending, phone check)
 * and offers static helpers to test and end the current session. Each request builds a
 * HetParamsMerge with HTTPS, signing and a timestamp, and returns the Retrofit observable
 * scheduled by RxSchedulers.apply_io_main(); getVeriCode and checkPhone also attach the access
 * token, the two login calls do not. Session state is read from TokenManager, and logout clears it
 * together with the HetUserManager user only after the server call completes, announcing the
 * result through RxManage.
 */
package com.calsalio.hetloginbizsdk.api.login;

import android.app.Activity;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.login.LoginModel;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.log.Logc;

import rx.Observable;
import rx.Observer;

public class LoginApi extends BaseRetrofit<LoginService> implements LoginContract.LoginModel {

    @Override
    public Observable<ApiResult<AuthModel>> login(String tag, String account, String password) {
        String path = HetLoginSDKRequestURL.Login.LOGIN;
        setProgressMessage(activity, tag, path);

        // The password is not sent as typed: MD5.encrypt4login combines it with
        // AppConstant.APP_SECRET, while the password calls in PasswordApi use MD5.encrypt instead.
        return api.login(path, new HetParamsMerge()
                .add("account", account)
                .add("password", MD5.encrypt4login(password, AppConstant.APP_SECRET))
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> getVeriCode(String mobilePhone) {
        // Unlike the login calls there is no tag parameter and setProgressMessage is not called.
        String path = HetLoginSDKRequestURL.Login.GETVERICODE;
        return api.getVeriCode(path, new HetParamsMerge()
                .add("mobilePhone", mobilePhone)
                .setPath(path)
                .isHttps(true)
                .accessToken(true)
                .sign(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<AuthModel>> loginByMobilePhone(String tag, String mobilePhone, String code) {
        String path = HetLoginSDKRequestURL.Login.LOGINBYMOBILEPHONE;
        setProgressMessage(activity, tag, path);

        return api.loginByMobilePhone(path, new HetParamsMerge()
                .add("mobilePhone", mobilePhone)
                .add("code", code)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    //检测是否登录
    public static boolean isLogin() {
        // Delegates entirely to TokenManager; true only when it reports a session.
        if (TokenManager.getInstance().isLogin()) {
            return true;
        }
        return false;
    }


    //退出登录
    public static void logout(final Activity activity) {
        // With no session the method returns at once, without contacting the server or posting any
        // event.
        if (TokenManager.getInstance().isLogin()) {
            // Push is unbound while the access token is still valid; the logout revokes it.
            HetUserManager.getInstance().pushUnbind(activity);
            new LoginModel().logout().subscribe(new Observer<ApiResult<String>>() {
                @Override
                public void onCompleted() {
                    // Auth data and the cached user are cleared only here, after the logout call
                    // completes, and then listeners receive "logout_success".
                    TokenManager.getInstance().clearAuth();
                    HetUserManager.getInstance().clearUserModel();
                    RxManage.getInstance().post("logout_success", "");

                }

                @Override
                public void onError(Throwable e) {
                    // On failure nothing local is cleared and listeners receive "logout_fail"
                    // instead.
                    RxManage.getInstance().post("logout_fail", "");
                    Logc.e(e.getMessage());
                }


                // The result body is ignored, so any completed call clears the session whatever
                // the ApiResult contains.
                @Override
                public void onNext(ApiResult<String> result) {
                }
            });
        }
    }

    @Override
    public Observable<ApiResult<String>> checkPhone() {
        String path = HetLoginSDKRequestURL.Login.CHECKPHONE;
        // Reuses the service's getVeriCode method with the CHECKPHONE path; since the service
        // takes the path as an argument, only the path and the lack of extra parameters set this
        // request apart.
        return api.getVeriCode(path, new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .accessToken(true)
                .sign(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

}
