/*
 * Contract of registration and password recovery: the model requests and checks verification
 * codes, and the presenter forwards those calls. The view gets the data of a sent code, the random
 * from a check, or onFailed.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

public interface RegisterFindPwdContract {

    interface RegisterFindPwdModel extends BaseModel {

        Observable<ApiResult<String>> getVeriCode(String tag, String account);

        Observable<ApiResult<String>> checkVeriCode(String tag, String account, String code);

        Observable<ApiResult<String>> getVeriCode_findPwd(String tag, String account);

        Observable<ApiResult<String>> checkVeriCode_findPwd(String tag, String account, String code);
    }

    interface IRegisterFindPwdView extends BaseView {

        void getVeryCode(String data);

        void checkVeryCode(String random);

        /**
         * One failure callback for all four requests, with nothing that tells which one failed.
         */
        void onFailed(int code, String msg);
    }

    abstract class Presenter extends BasePresenter<RegisterFindPwdModel, IRegisterFindPwdView> {

        /**
         * Left empty here, so subclasses inherit a no-op onStart.
         */
        @Override
        public void onStart() {
        }

        public abstract void getVeriCode(String tag, String account);

        public abstract void checkVeriCode(String tag, String account, String code);

        /**
         * Spelled Very here but Veri in the model: getVeryCode_findPwd pairs with
         * getVeriCode_findPwd.
         */
        public abstract void getVeryCode_findPwd(String tag, String account);

        public abstract void checkVeryCode_findPwd(String tag, String account, String code);
    }
}
