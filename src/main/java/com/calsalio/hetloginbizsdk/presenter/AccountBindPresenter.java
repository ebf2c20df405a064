/*
 * Drives a two-step account bind: one call asks the model for a bind verification code, and a
 * later call submits account, password and that code. Each model observable is subscribed here and
 * the subscription is added to mRxManage. A non-ok ApiResult and an error signal both end in
 * mView.onFailed with a code and message, while success calls the matching view method.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindContract;

import rx.functions.Action1;

/**
 * Presenter for binding an account. It requests a bind verification code, then submits account,
 * password and code. Both server rejections and transport errors reach the view through
 * onFailed.
 */
public class AccountBindPresenter extends AccountBindContract.Presenter {
    @Override
    public void onStart() {

    }

    @Override
    public void getBindVeriCode(String progressMessage, String account) {
        mRxManage.add(
                mModel.getBindVeriCode(progressMessage, account)
                        .subscribe(new Action1<ApiResult<String>>() {
                            @Override
                            public void call(ApiResult<String> result) {
                                if (!result.isOk()) {
                                    mView.onFailed(result.getCode(), result.getMsg());
                                } else {

                                    // The code data is posted through mRxManage under this key
                                    // before the view callback runs, so listeners on the key get
                                    // the same value the view gets.
                                    mRxManage.post("bind_getVeryCodeSuccess", result.getData());
                                    mView.getVeryCodeSuccess(result.getData());
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // The error is cast to ApiException to read its numeric code, and
                                // the message comes from getMessage rather than from a server msg
                                // field.
                                ApiException ex = (ApiException) e;
                                mView.onFailed(ex.getCode(), ex.getMessage());
                            }
                        }));
    }

    @Override
    public void setBindAccount(String progressMessage, String account, String password, String code) {
        mRxManage.add(mModel.setBindAccount(progressMessage, account, password, code)
                .subscribe(new Action1<ApiResult<String>>() {
                    @Override
                    public void call(ApiResult<String> result) {
                        // Only a non-ok result reports failure here; an ok result passes its data
                        // string straight to setAccountSuccess.
                        if (!result.isOk()) {
                            mView.onFailed(result.getCode(), result.getMsg());
                        } else {
                            mView.setAccountSuccess(result.getData());

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ApiException ex = (ApiException) e;
                        mView.onFailed(ex.getCode(), ex.getMessage());
                    }
                }));
    }
}
