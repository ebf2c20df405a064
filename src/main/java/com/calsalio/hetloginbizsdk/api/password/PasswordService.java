/*
 * Retrofit endpoints behind the password contract, each a form POST to the given path.
 */
package com.calsalio.hetloginbizsdk.api.password;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface PasswordService {

    /**
     * Only this call answers an AuthModel; the others answer a String.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> setPassword(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> findbackSetPwd(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> updatePwd(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> checkPassword(@Path("path") String path, @FieldMap Map<String, String> params);

    /**
     * Called setBindPassword here but setBindPwd in the contract, so search both names when
     * tracing it.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setBindPassword(@Path("path") String path, @FieldMap Map<String, String> params);

    /**
     * AccountBindService declares the same signature.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> getBindVeriCode(@Path("path") String path, @FieldMap Map<String, String> params);
}
