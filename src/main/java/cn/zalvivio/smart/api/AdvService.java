/*
 * Retrofit interface whose single GET method takes the whole endpoint path through the {path}
 * placeholder and the query parameters as a map.
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.AdvListBean;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

interface AdvService {

    /**
     * 获取广告
     */
    @GET("{path}")
    Observable<ApiResult<AdvListBean>> getAdvListByIds(@Path("path") String path, @QueryMap Map<String, String> params);
}
