/*
 * Drives the registration and password-recovery verification-code steps by calling the model and
 * reporting results to the view. Each method subscribes to a model request and hands that
 * subscription to mRxManage. When a result reports success, the method first posts it on mRxManage
 * under a fixed event tag, then passes its data to the view. A failed result or a stream error
 * goes to mView.onFailed as a code and a message.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdContract;

public class RegisterFindPwdPresenter extends RegisterFindPwdContract.Presenter {
    @Override
    public void getVeriCode(String tag, String account) {

        // Only the data payload is posted on success here, whereas the other three methods post
        // the whole result object.
        mRxManage.add(mModel.getVeriCode(tag, account)
                .subscribe(apiResult -> {
                    if (apiResult.isOk()) {
                        // The event is posted before the view is told, so subscribers to this tag
                        // see the code data first.
                        mRxManage.post("GET_VERY_CODE_SUCCESS", apiResult.getData());
                        mView.getVeryCode(apiResult.getData());
                    } else {
                        mView.onFailed(apiResult.getCode(), apiResult.getMsg());
                    }
                }, throwable -> {
                    // Errors are read as ApiException to recover the server code as well as the
                    // message for onFailed.
                    ApiException apiException = (ApiException) throwable;
                    mView.onFailed(apiException.getCode(), apiException.getMessage());
                }));
    }

    @Override
    public void checkVeriCode(String tag, String account, String code) {
        mRxManage.add(mModel.checkVeriCode(tag, account, code)
                .subscribe(result -> {
                    if (result.isOk()) {
                        // The whole result is posted here, so subscribers get the code and message
                        // along with the data.
                        mRxManage.post("PWD_CHECK_VERY_CODE_SUCCESS", result);
                        mView.checkVeryCode(result.getData());
                    } else {
                        mView.onFailed(result.getCode(), result.getMsg());
                    }
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    String message = apiException.getMessage();
                    mView.onFailed(apiException.getCode(), message);
                }));
    }

    //获取验证码（找回密码）
    @Override
    public void getVeryCode_findPwd(final String tag, String account) {
        // Stream errors in this method are reported with the fixed code 1 and the throwable's
        // message, with no ApiException cast.
        mRxManage.add(mModel.getVeriCode_findPwd(tag, account)
                .subscribe(pwdGetVeryCodeModelHttpResult -> {
                    if (!pwdGetVeryCodeModelHttpResult.isOk()) {
                        mView.onFailed(pwdGetVeryCodeModelHttpResult.getCode(), pwdGetVeryCodeModelHttpResult.getMsg());
                    } else {
                        mRxManage.post("pwd_getVeryCodeSuccess", pwdGetVeryCodeModelHttpResult);
                        mView.getVeryCode(pwdGetVeryCodeModelHttpResult.getData());
                    }
                }, throwable -> mView.onFailed(1, throwable.getMessage())));

    }

    //检验验证码（找回密码）
    @Override
    public void checkVeryCode_findPwd(String tag, final String account, String code) {
        // Follows checkVeriCode step for step but posts under its own recovery event tag.
        mRxManage.add(mModel.checkVeriCode_findPwd(tag, account, code)
                .subscribe(pwdCheckVeryCodeModelHttpResult -> {
                    if (!pwdCheckVeryCodeModelHttpResult.isOk()) {
                        mView.onFailed(pwdCheckVeryCodeModelHttpResult.getCode(), pwdCheckVeryCodeModelHttpResult.getMsg());
                    } else {
                        mRxManage.post("pwd_checkVeryCodeSuccess", pwdCheckVeryCodeModelHttpResult);
                        mView.checkVeryCode(pwdCheckVeryCodeModelHttpResult.getData());
                    }
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    String message = apiException.getMessage();
                    mView.onFailed(apiException.getCode(), message);
                }));
    }

}
