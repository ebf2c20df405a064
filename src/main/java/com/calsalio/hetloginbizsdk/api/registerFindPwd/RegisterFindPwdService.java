/*
 * Retrofit endpoints used by RegisterFindPwdApi for both registration and recovery, told apart
 * only by the path passed in.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface RegisterFindPwdService {

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> getVeriCode(@Path("path") String path, @FieldMap Map<String, String> params);

    /**
     * Receives the account and code fields that checkCode adds.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> checkVeriCode(@Path("path") String path, @FieldMap Map<String, String> params);
}
