/*
 * Retrofit declaration of the message centre calls, each giving an rx Observable of the server's
 * ApiResult wrapper. Every method fills "{path}" with the endpoint the caller passes, so routes
 * are chosen outside this interface, and its map becomes the query string or the form body.
 */
package com.calsalio.message.sdk.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 消息中心接口: reads are GET queries, changes are form posts.
 */
public interface MessageApi {

    @GET("{path}")
    Observable<ApiResult<List<MessageTypeBean>>> getMsgTypeList(@Path("path") String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<MessageBean>> getMsgDetail(@Path("path") String path, @QueryMap Map<String, String> params);

    /**
     * One page of messages; its pager's hasNextPage tells whether to ask for another page.
     */
    @GET("{path}")
    Observable<ApiResult<MessageListByPageBean>> getListByPage(@Path("path") String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<DeviceDetailBean>> getBydeviceId(@Path("path") String path, @QueryMap Map<String, String> params);

    /**
     * Changes return an untyped ApiResult: callers get no data body, only the wrapper.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> delete(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> msgReaded(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> agreeFriend(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> updateMsg(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> deviceAgree(@Path("path") String path, @FieldMap Map<String, String> params);
}
