/*
 * Sends the password requests: setting one after registration, resetting one in the find-back
 * flow, changing it, verifying it, binding an account with a password, and requesting the bind
 * verification code. Every password is hashed with MD5.encrypt before it joins the parameters, and
 * each request is HTTPS, signed and timestamped. updatePwd, checkPassword and setBindPwd also
 * attach the access token. Each method registers a progress message under the caller's tag and
 * path, then returns the service observable scheduled by apply_io_main().
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import rx.Observable;

public class PasswordApi extends BaseRetrofit<PasswordService> implements PasswordContract.PasswrodModel {

    @Override
    public Observable<ApiResult<AuthModel>> setPassword(String tag, String account, String password, String random) {
        // The account, hashed password and unchanged random value are sent without an access
        // token, and this call alone in the class returns an AuthModel.
        String path = HetLoginSDKRequestURL.Register.SET_ACCOUNT;
        setProgressMessage(activity, tag, path);

        return api.setPassword(path, new HetParamsMerge()
                .add("account", account)
                .add("password", MD5.encrypt(password))
                .add("random", random)
                .isHttps(true)
                .sign(true)
                .setPath(path)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> findbackSetPwd(String tag, String account, String password, String random) {
        // Sends the same parameters as setPassword but to the find-back path, and returns only a
        // String result.
        String path = HetLoginSDKRequestURL.Password.SET_NEW_PWD;
        setProgressMessage(activity, tag, path);

        return api.findbackSetPwd(path, new HetParamsMerge()
                .add("account", account)
                .add("password", MD5.encrypt(password))
                .add("random", random)
                .isHttps(true)
                .sign(true)
                .setPath(path)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> updatePwd(String tag, String oldPassword, String newPassword) {
        String path = HetLoginSDKRequestURL.Password.UPDATE;
        setProgressMessage(activity, tag, path);

        // Both passwords go through the same MD5.encrypt; the new one uses the key password, as in
        // the other calls.
        return api.updatePwd(path, new HetParamsMerge()
                .add("oldPassword", MD5.encrypt(oldPassword))
                .add("password", MD5.encrypt(newPassword))
                .isHttps(true)
                .sign(true)
                .setPath(path)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> checkPassword(String tag, String password) {
        // Only the hashed password plus the access token, signature and timestamp are sent.
        String path = HetLoginSDKRequestURL.AccountBind.CHECK_PWD;
        setProgressMessage(activity, tag, path);
        return api.checkPassword(path, new HetParamsMerge()
                .add("password", MD5.encrypt(password))
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .setPath(path)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> setBindPwd(String tag, String account, String password, String code) {
        String path = HetLoginSDKRequestURL.AccountBind.SET_ACCOUNT;
        setProgressMessage(activity, tag, path);

        // The contract method setBindPwd maps to the service method setBindPassword, sending
        // account, hashed password and code.
        return api.setBindPassword(path, new HetParamsMerge()
                .add("account", account)
                .add("password", MD5.encrypt(password))
                .add("code", code)
                .isHttps(true)
                .sign(true)
                .setPath(path)
                .timeStamp(true)
                .accessToken(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<String>> getBindVeriCode(String tag, String account) {
        String path = HetLoginSDKRequestURL.AccountBind.GET_VERY_CODE;
        setProgressMessage(activity, tag, path);

        // Adds a fixed version value of 1.1 beside the account and, unlike the other bind calls,
        // attaches no access token.
        return api.getBindVeriCode(path, new HetParamsMerge()
                .add("account", account)
                .add("version", "1.1")
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }
}
