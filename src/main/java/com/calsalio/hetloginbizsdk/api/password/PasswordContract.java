/*
 * Contract of the password screens: setting a first password, resetting a forgotten one, changing
 * it, checking it, and binding an account with a password and code. The presenter declares the
 * same six calls as the model, with the same parameters. Each result reaches the view through a
 * success method or onFailure.
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

public interface PasswordContract {

    interface PasswrodModel extends BaseModel {

        /**
         * Only setPassword answers an AuthModel; findbackSetPwd takes the same arguments but
         * answers a String.
         */
        Observable<ApiResult<AuthModel>> setPassword(String tag, String account, String password, String random);

        Observable<ApiResult<String>> findbackSetPwd(String tag, String account, String password, String random);

        Observable<ApiResult<String>> updatePwd(String tag, String oldPassword, String newPassword);

        Observable<ApiResult<String>> checkPassword(String tag, String password);

        /**
         * Takes the account, password and code together, unlike AccountBindContract's
         * setBindAccount, which takes a progress message first.
         */
        Observable<ApiResult<String>> setBindPwd(String tag, String account, String password, String code);

        Observable<ApiResult<String>> getBindVeriCode(String tag, String account);
    }

    interface IPasswordView extends BaseView {

        void setPasswordSuccess();

        void updatePwdSuccess();

        void checkPasswordSuccess(String data);

        void getVeryCodeSuccess(String data);

        /**
         * Single failure path for all six requests; it carries no request id.
         */
        void onFailure(int errorCode, String errorMsg);
    }

    abstract class Presenter extends BasePresenter<PasswrodModel, IPasswordView> {

        public abstract void setPassword(String tag, String account, String password, String random);

        public abstract void findbackSetPwd(String tag, String account, String password, String random);

        public abstract void updatePwd(String tag, String oldPassword, String newPassword);

        public abstract void checkPassword(String tag, String password);

        public abstract void setBindPwd(String tag, String account, String password, String code);

        public abstract void getBindVeriCode(String tag, String account);
    }
}
