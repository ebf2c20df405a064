/*
 * Fetches location data for the view through two independent model requests: a location bean for a
 * city, and a list of country-city beans for a country id. Each subscription is added to
 * mRxManage. Ok results go to the view's success callbacks, and error signals go to a separate
 * failure callback for each request.
 */
package com.calsalio.hetloginbizsdk.presenter;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.location.GetLocationContract;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;

import rx.functions.Action1;

/**
 * Presenter that looks up a location bean for a city ("ip" locates the caller) and the
 * province/city list of a country.
 */
public class GetLocationPresenter extends GetLocationContract.Presenter {
    @Override
    public void getLocation(String tag, String city) {
        mRxManage.add(mModel.getLocation(tag, city)
                .subscribe(new Action1<ApiResult<LocationBean>>() {
                    @Override
                    public void call(ApiResult<LocationBean> result) {
                        // A non-ok result returns without any view callback, so the view hears
                        // only of successes and thrown errors for this request.
                        if(!result.isOk()){
                            return ;
                        }
                        mView.Success(result.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Both the code and the message come from the cast ApiException.
                        ApiException ex= (ApiException) e;
                        mView.Failed(ex.getCode(),ex.getMessage());
                    }
                }));
    }

    @Override
    public void getCountryCity(String tag, String countryId) {
        mRxManage.add(mModel.getCountryCity(tag, countryId)
                .subscribe(new Action1<ApiResult<List<CountryCityBean>>>() {
                    @Override
                    public void call(ApiResult<List<CountryCityBean>> result) {
                        // Same rule as getLocation: a non-ok list result is dropped, and only
                        // thrown errors reach getCountryCityFailed.
                        if(!result.isOk()){
                            return ;
                        }
                        mView.getCountryCitySuccess(result.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ApiException ex= (ApiException) e;
                        mView.getCountryCityFailed(ex.getCode(),ex.getMessage());
                    }
                }));
    }

    @Override
    public void onStart() {

    }
}
