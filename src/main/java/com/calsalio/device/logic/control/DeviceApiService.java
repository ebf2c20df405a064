/*
 * Retrofit declarations for the device endpoints. Each method takes the whole request path as an
 * encoded path parameter, so one interface serves any path DeviceApi passes in. GETs carry a query
 * map, form POSTs a field map and uploads a list of multipart parts. Each response body is parsed
 * into ApiResult of the declared type.
 */
package com.calsalio.device.logic.control;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 设备控制相关接口（路径见 DeviceBizConfigPath）
 */
public interface DeviceApiService {

    /**
     * encoded = true keeps the slashes in a full path such as /v1/device/... from being
     * percent-escaped when it replaces {path}.
     */
    @GET("{path}")
    Observable<ApiResult<List<DeviceBean>>> getDeviceList(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<Object>> getData(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * JsonElement accepts data of any shape, which DeviceApi then turns back into a JSON string.
     */
    @GET("{path}")
    Observable<ApiResult<JsonElement>> getJson(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<DigitalBean>> getParamValue(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * FormUrlEncoded is required for FieldMap, and each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> post(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Multipart is required for the Part list, and each part is added to the body as given.
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<String>> upload(@Path(value = "path", encoded = true) String path, @Part List<MultipartBody.Part> parts);
}
