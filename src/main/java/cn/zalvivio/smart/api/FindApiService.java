/*
 * Retrofit declarations for the news endpoints used by FindApi; all six are GET requests whose URL
 * path is the path argument and whose query string comes from the map.
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.FindNewsDetailBean;
import cn.zalvivio.smart.model.FindNewsListBean;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

interface FindApiService {

    @GET("{path}")
    Observable<ApiResult<FindNewsListBean>> getNewsList(@Path("path") String path,
                                                        @QueryMap Map<String, String> params);

    /**
     * getNews and getNewsDetail share a return type, so only the path passed by FindApi tells the
     * two requests apart.
     */
    @GET("{path}")
    Observable<ApiResult<FindNewsDetailBean>> getNews(@Path("path") String path,
                                                      @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<FindNewsDetailBean>> getNewsDetail(@Path("path") String path,
                                                      @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<FindNewsListBean>> getCollectNewsList(@Path("path") String path,
                                                               @QueryMap Map<String, String> params);

    /**
     * The share and ope calls read the response as a plain String inside ApiResult, and the caller
     * must interpret any structure in it.
     */
    @GET("{path}")
    Observable<ApiResult<String>> getNewsShare(@Path("path") String path,
                                                        @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<String>> getNewsOpe(@Path("path") String path,
                                                        @QueryMap Map<String, String> params);
}
