/*
 * Groups the MVP pieces of the location feature: the View receives paired success and failure
 * callbacks for both lookups, the Presenter declares the two requests it starts, and the Model
 * returns the ApiResult observables that GetLocationApi implements.
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;

import rx.Observable;

public interface GetLocationContract {

    interface View extends BaseView {

        /**
         * 获取位置成功
         */
        void Success(LocationBean data);

        /***
         * 获取位置信息失败
         */
        void Failed(int errorCode, String msg);

        /**
         * 获取省市列表成功
         */
        void getCountryCitySuccess(List<CountryCityBean> data);

        /***
         * 获取省市列表失败
         */
        void getCountryCityFailed(int errorCode, String msg);
    }

    /**
     * Subclasses get their Model and View through BasePresenter and must implement both requests,
     * reporting each outcome through the View's matching callback pair.
     */
    abstract class Presenter extends BasePresenter<GetLocationContract.Model, GetLocationContract.View> {

        /**
         * Left empty, so starting the presenter issues no request; the lookups run only when
         * called explicitly.
         */
        @Override
        public void onStart() {
        }

        public abstract void getLocation(String tag, String city);


        public abstract void getCountryCity(String tag, String countryId);

    }

    interface Model extends BaseModel {

        Observable<ApiResult<LocationBean>> getLocation(String tag, String city);

        Observable<ApiResult<List<CountryCityBean>>> getCountryCity(String tag, String countryId);

    }
}
