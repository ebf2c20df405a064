package com.calsalio.h5.sdk.mvp.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5VirtualBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * Version record of the app sign's H5 virtual device package.
 */
public interface H5VirtualApi {

    @GET("{path}")
    Observable<ApiResult<H5VirtualBean>> getH5Virtual(@Path("path") String path, @QueryMap Map<String, String> map);
}
