/*
 * Binds a further account to the user in two steps: request a verification code for the account,
 * then set the account with password and code. The view hears back through one success method per
 * step or through onFailed.
 */
package com.calsalio.hetloginbizsdk.api.bind;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

public interface AccountBindContract {

    interface AccountBindModel extends BaseModel {

        Observable<ApiResult<String>> getBindVeriCode(String progressMessage, String account);

        Observable<ApiResult<String>> setBindAccount(String progressMessage, String account, String password, String code);
    }

    interface IAccountBindView extends BaseView {

        void getVeryCodeSuccess(String result);

        void setAccountSuccess(String result);

        /**
         * Shared failure path of both steps, with the server's code and message.
         */
        void onFailed(int code, String msg);
    }

    abstract class Presenter extends BasePresenter<AccountBindModel, IAccountBindView> {

        public abstract void getBindVeriCode(String progressMessage, String account);

        public abstract void setBindAccount(String progressMessage, String account, String password, String code);
    }
}
