/*
 * Login screen contract: the presenter drives password login, SMS-code login, code requests and
 * the phone-format check, and hands each outcome to the view.
 */
package com.calsalio.hetloginbizsdk.api.login;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

import rx.Observable;

public interface LoginContract {

    interface LoginModel extends BaseModel {

        Observable<ApiResult<AuthModel>> login(String tag, String account, String password);

        /**
         * Takes the phone and the SMS code instead of an account and password, and has the same
         * AuthModel result.
         */
        Observable<ApiResult<AuthModel>> loginByMobilePhone(String tag, String mobilePhone, String code);

        Observable<ApiResult<String>> getVeriCode(String mobilePhone);

        Observable<ApiResult<String>> checkPhone();
    }

    interface ILoginView extends BaseView {

        void loginSuccess(HetUserInfoBean userBean);

        /**
         * Second overload, with the mobile and password instead of the user bean.
         */
        void loginSuccess(String mobile, String pwd);

        /**
         * Carries the server error code and message; SMS-code and third-party requests have their
         * own failure callbacks.
         */
        void loginFailure(int errorCode, String msg);

        void getPhoneRegexSuccess(String regex);

        void smsGetCodeSuccess(String data);

        void smsGetCodeFailure(int errorCode, String errorMsg);

        void thirdLoginSuccess(HetUserInfoBean bean);

        void thirdLoginFailure(int errorCode, String msg);
    }

    abstract class Presenter extends BasePresenter<LoginModel, ILoginView> {

        public abstract void login(String tag, String account, String password);

        public abstract void loginByMobilePhone(String tag, String mobilePhone, String code);

        public abstract void getVeriCode(String mobilePhone);

        public abstract void checkPhone();
    }
}
