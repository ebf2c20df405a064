/*
 * Declares the Retrofit GET calls behind the location API; the caller supplies the whole endpoint
 * path for the {path} placeholder and the merged parameters go out as query strings, so it
 * controls both the URL and the parameter set.
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface GetLocationService {


    @GET("{path}")
    Observable<ApiResult<LocationBean>> getLocation(@Path("path") String path,
                                                 @QueryMap Map<String, String> params);


    /**
     * 获取省市列表
     */
    @GET("{path}")
    Observable<ApiResult<List<CountryCityBean>>> getCountryCity(@Path("path") String path,
                                                                @QueryMap Map<String, String> params);
}
