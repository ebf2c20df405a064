/*
 * Retrofit declarations for the device detail and firmware endpoints. Each method takes the whole
 * request path as an already-encoded value that replaces "{path}", so one interface serves many
 * URLs. The caller supplies the parameters as a map, as query values for GET or as form fields for
 * POST. Results come back as RxJava Observables wrapping ApiResult with the typed payload.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;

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
 * 设备详情与固件升级接口
 */
public interface DetailService {

    @GET("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<List<DeviceAuthUserBean>>> getDeviceAuthUser(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerion(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * The single form-encoded POST serves every write call. Its payload type is String, and
     * DeviceDetailModel casts the result to a raw ApiResult.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> post(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);
}
