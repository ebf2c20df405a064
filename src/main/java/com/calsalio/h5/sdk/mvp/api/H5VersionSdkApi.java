package com.calsalio.h5.sdk.mvp.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DeviceSdkBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * Version record of the app sign's common H5 SDK package.
 */
public interface H5VersionSdkApi {

    @GET("{path}")
    Observable<ApiResult<H5DeviceSdkBean>> getH5VersionSdk(@Path("path") String path, @QueryMap Map<String, String> map);
}
