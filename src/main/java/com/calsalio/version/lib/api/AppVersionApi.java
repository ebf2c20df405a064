/*
 * Retrofit endpoint for the latest-version lookup: each call supplies the whole relative path, and
 * every map entry becomes a query parameter.
 */
package com.calsalio.version.lib.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.version.lib.bean.AppVersionBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

public interface AppVersionApi {

    /** 获取App最新版本 */
    @GET("{path}")
    Observable<ApiResult<AppVersionBean>> getAppLatestVersionInfo(@Path("path") String path, @QueryMap Map<String, String> params);
}
