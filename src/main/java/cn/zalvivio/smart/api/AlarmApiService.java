/*
 * Retrofit declarations for the two alarm reads: GET requests whose URL path is the path argument
 * and whose query string comes from the map.
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.PropertyBean;

import com.google.gson.JsonObject;
import com.calsalio.basic.model.ApiResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface AlarmApiService {

    /**
     * 获取设备所有的告警属性信息
     * @param params
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<List<PropertyBean>>> getPropertyList(@Path("path") String path,
                                                              @QueryMap Map<String, String> params);

    /**
     * 获取告警数据列表
     * @param params
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<JsonObject>> getAlarmList(@Path("path") String path,
                                                                @QueryMap Map<String, String> params);
}
