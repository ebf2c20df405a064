/*
 * A Retrofit interface whose single GET takes the whole relative path as a path parameter and the
 * query from a map, and emits the wrapped plug record as an RxJava Observable.
 */
package com.calsalio.h5.sdk.mvp.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * Version record of a device's latest H5 plug.
 */
public interface H5VersionPlugApi {

    @GET("{path}")
    Observable<ApiResult<H5DevicePlugBean>> getH5VersionPlug(@Path("path") String path, @QueryMap Map<String, String> map);
}
