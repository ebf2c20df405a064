/*
 * Retrofit endpoints of password login, SMS-code login and SMS-code requests, each a form POST
 * whose path fills {path}.
 */
package com.calsalio.hetloginbizsdk.api.login;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface LoginService {

    /**
     * Both login calls answer an AuthModel; the code request answers a plain String.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> login(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> loginByMobilePhone(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> getVeriCode(@Path("path") String path, @FieldMap Map<String, String> params);
}
