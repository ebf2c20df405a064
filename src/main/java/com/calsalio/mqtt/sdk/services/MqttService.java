/*
 * Retrofit declaration of two form-encoded POST calls whose relative URL is supplied whole by the
 * caller. Each call returns a cold RxJava Observable that emits the parsed ApiResult. The request
 * only runs once the Observable is subscribed.
 */
package com.calsalio.mqtt.sdk.services;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.mqtt.sdk.bean.MqttConnBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface MqttService {
    /**
     * 获取mqtt配置项服务
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<MqttConnBean>> getConfig(@Path("path") String path, @FieldMap Map<String, String> params);
    /**
     * 绑定mqtt传输
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> registerTransferRequire(@Path("path") String path, @FieldMap Map<String, String> params);
}
