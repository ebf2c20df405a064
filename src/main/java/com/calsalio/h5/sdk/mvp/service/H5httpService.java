/*
 * Retrofit interface behind H5HttpRequestApi's relative-path proxy calls. Each method fills the
 * {path} template with the given path. GET methods send the map as query parameters through
 * @QueryMap, and POST methods send it as form-encoded fields through @FormUrlEncoded and
 * @FieldMap. Responses arrive wrapped in ApiResult, with Object for the generic proxy calls and a
 * typed bean for the device and user lookups.
 */
package com.calsalio.h5.sdk.mvp.service;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5UserBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 功    能: h5 http请求接口
 */
public interface H5httpService {

    /**
     * 相对路径请求get
     *
     * @param url
     * @param parmMaps
     */
    @GET("{path}")
    Observable<ApiResult<Object>> relProxyGetHttp(@Path("path") String url, @QueryMap Map<String, String> parmMaps);


    /**
     * 相对路径请求post
     *
     * @param url
     * @param parmMaps
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> relProxyPostHttp(@Path("path") String url, @FieldMap Map<String, String> parmMaps);


    /**
     * 绝对路径请求get
     *
     * @param url
     * @param parmMaps
     */
    @GET("{path}")
    Observable<ApiResult<Object>> absProxyGetHttp(@Path("path") String url, @QueryMap Map<String, String> parmMaps);

    /**
     * 绝对路径请求post
     *
     * @param url
     * @param parmMaps
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> absProxyPostHttp(@Path("path") String url, @FieldMap Map<String, String> parmMaps);


    /**
     * 获取设备信息
     *
     * @param url
     * @param parmMaps
     */
    @GET("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path("path") String url, @QueryMap Map<String, String> parmMaps);


    /**
     * Backs H5HttpRequestApi.getUser; like getDeviceInfo, it returns a typed ApiResult rather than
     * Object.
     */
    @GET("{path}")
    Observable<ApiResult<H5UserBean>> getUserInfo(@Path("path") String url, @QueryMap Map<String, String> parmMaps);


}
