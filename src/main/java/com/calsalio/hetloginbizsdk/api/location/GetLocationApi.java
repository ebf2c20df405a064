/*
 * Builds the Retrofit observables for a location lookup and for the province/city cascade list,
 * and implements the location contract's Model. Each method first registers a progress message for
 * the caller's tag and path. It then assembles query parameters through HetParamsMerge, with
 * HTTPS, access token and timestamp on and signing off, and hands them to GetLocationService with
 * results delivered through RxSchedulers.apply_io_main().
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;
import com.calsalio.hetloginbizsdk.constant.UrlPath;

import java.util.List;

import rx.Observable;

public class GetLocationApi extends BaseRetrofit<GetLocationService> implements GetLocationContract.Model {


    /**
     * 获取位置信息
     */
    @Override
    public Observable<ApiResult<LocationBean>> getLocation(String tag, String city) {

        // The path embeds the HTTP version from AppDelegate, so a version of v1 gives
        // /v1/web/env/location/get.
        String path = "/" + AppDelegate.getHttpVersion() + "/web/env/location/get";
        setProgressMessage(activity, tag, path);


        // Unlike getCountryCity, which calls the api field, this request goes through
        // buildHttps(); both send the same flag set.
        return buildHttps().getLocation(path, new HetParamsMerge()
                .add("city", city)
                .setPath(path)
                .isHttps(true)
                .accessToken(true)
                .timeStamp(true)
                .sign(false)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    /**
     * 省市级联库更新
     *
     * @param countryId  国家id
     */
    @Override
    public Observable<ApiResult<List<CountryCityBean>>> getCountryCity(String tag, String countryId) {
        String path = UrlPath.PROVINCIALCASCADE;
        setProgressMessage(activity, tag, path);

        return api.getCountryCity(path, new HetParamsMerge()
                .add("countryId", countryId)
                .setPath(path)
                .isHttps(true)
                .accessToken(true)
                .timeStamp(true)
                .sign(false)
                .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

}
