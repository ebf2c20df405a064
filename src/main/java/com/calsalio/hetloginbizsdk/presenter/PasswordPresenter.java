/*
 * Sends password operations from the view to mModel and reports each outcome back to mView:
 * setting, recovering, changing and checking a password, setting a password while binding, and
 * fetching a bind verification code. Each call subscribes to the observable from mModel and
 * registers that subscription with mRxManage. The success callback casts the emitted object to
 * ApiResult: an ok result calls a view success method, and any other result calls onFailure. The
 * error callback casts the throwable to ApiException and passes its code and message to onFailure.
 * Only setPassword stores auth data, and only getBindVeriCode posts an event through mRxManage.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.R;
import com.calsalio.hetloginbizsdk.api.password.PasswordContract;

import rx.functions.Action1;

/**
 * mModel, mView and mRxManage are not declared here, so they come from PasswordContract.Presenter,
 * and they must be set before any operation is called.
 */
public class PasswordPresenter extends PasswordContract.Presenter {

    /**
     * Starts no work of its own, so a request is sent only when the view calls one of the
     * operations below.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void setPassword(String tag, String account, String password, String random) {
        // A non-ok result goes to onFailure with the server's code and message.
        mRxManage.add(mModel.setPassword(tag, account, password, random)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ApiResult result = (ApiResult) o;
                        if (result.isOk()) {
                            // Stores the returned AuthModel in the TokenManager singleton before
                            // notifying the view, so the new auth data is already in place when
                            // setPasswordSuccess runs. findbackSetPwd and setBindPwd call the same
                            // view method but store nothing.
                            TokenManager.getInstance().setAuthModel((AuthModel) result.getData());
                            mView.setPasswordSuccess();
                        } else {
                            mView.onFailure(result.getCode(), result.getMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path reads a numeric code, so it expects the observable to
                        // deliver its errors as ApiException.
                        ApiException e = (ApiException) throwable;
                        mView.onFailure(e.getCode(), e.getMessage());
                    }
                })
        );
    }

    @Override
    public void findbackSetPwd(String tag, String account, String password, String random) {
        // Recovering a password goes through the same ok check as setPassword, but on success it
        // only notifies the view and ignores the response data.
        mRxManage.add(mModel.findbackSetPwd(tag, account, password, random)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ApiResult result = (ApiResult) o;
                        if (!result.isOk()) {
                            mView.onFailure(result.getCode(), result.getMsg());
                            return;
                        }
                        // Reached only when isOk() is true, since the early return above stops the
                        // non-ok case.
                        mView.setPasswordSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiException e = (ApiException) throwable;
                        mView.onFailure(e.getCode(), e.getMessage());
                    }
                }));
    }

    @Override
    public void updatePwd(String tag, String oldPassword, String newPassword) {

        // A password change reports success through updatePwdSuccess rather than
        // setPasswordSuccess, so the view can tell the two flows apart.
        mRxManage.add(mModel.updatePwd(tag, oldPassword, newPassword)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ApiResult result = (ApiResult) o;
                        if (!result.isOk()) {
                            mView.onFailure(result.getCode(), result.getMsg());
                            return;
                        }
                        mView.updatePwdSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiException e = (ApiException) throwable;
                        String msg = e.getMessage();
                        // Only error code 100021500 gets a localized message, read from the app
                        // resources through getActivity(). For example, an error with code
                        // 100021500 shows login_error_code_100021500, while an error with any
                        // other code keeps e.getMessage().
                        if (e.getCode() == 100021500) {
                            msg = getActivity().getString(R.string.login_error_code_100021500);
                        }
                        mView.onFailure(e.getCode(), msg);
                    }
                }));

    }

    @Override
    public void checkPassword(String tag, final String password) {
        mRxManage.add(mModel.checkPassword(tag, password)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ApiResult result = (ApiResult) o;
                        if (!result.isOk()) {
                            mView.onFailure(result.getCode(), result.getMsg());
                            return;
                        }
                        // The password comes from the argument, not the response. It is final so
                        // this callback can capture it.
                        mView.checkPasswordSuccess(password);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiException e = (ApiException) throwable;

                        String msg = e.getMessage();
                        // Applies the same mapping as updatePwd, so a wrong current password reads
                        // the same in both flows.
                        if (e.getCode() == 100021500) {
                            msg = getActivity().getString(R.string.login_error_code_100021500);
                        }
                        mView.onFailure(e.getCode(), msg);
                    }
                }));
    }

    @Override
    public void setBindPwd(String tag, String account, String password, String code) {
        // Setting a password while binding sends the account, the new password and a verification
        // code, and on success it calls setPasswordSuccess.
        mRxManage.add(mModel.setBindPwd(tag, account, password, code)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ApiResult result = (ApiResult) o;
                        if (!result.isOk()) {
                            mView.onFailure(result.getCode(), result.getMsg());
                            return;
                        }
                        mView.setPasswordSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiException e = (ApiException) throwable;
                        mView.onFailure(e.getCode(), e.getMessage());
                    }
                }));
    }

    @Override
    public void getBindVeriCode(String tag, String account) {
        mRxManage.add(mModel.getBindVeriCode(tag, account)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ApiResult result = (ApiResult) o;
                        if (!result.isOk()) {
                            mView.onFailure(result.getCode(), result.getMsg());
                            return;
                        }
                        // Posts the raw response data under the event name bind_getVeryCodeSuccess
                        // before the view callback, so other subscribers to that name receive it
                        // first. The view then gets the same data cast to String.
                        mRxManage.post("bind_getVeryCodeSuccess", result.getData());
                        mView.getVeryCodeSuccess((String) result.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path passes the code and message through unchanged, with no
                        // localized mapping.
                        ApiException e = (ApiException) throwable;
                        mView.onFailure(e.getCode(), e.getMessage());
                    }
                }));
    }
}
