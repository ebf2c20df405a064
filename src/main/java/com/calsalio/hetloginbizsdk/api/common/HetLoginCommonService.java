/*
 * Retrofit interface for account operations used across screens: third-party binding, user
 * profile, passwords and push registration. Each method takes its full path, which replaces
 * {path}, so one interface can reach any path of HetLoginSDKRequestURL. Reads use GET with query
 * params, writes use form POSTs, and the avatar upload sends a multipart body.
 */
package com.calsalio.hetloginbizsdk.api.common;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.AccountsBindedBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.thirdlogin.model.QueryResult;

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

public interface HetLoginCommonService {

    /**
     * Entries of the list tell phone, email and third-party bindings apart by their type number.
     */
    @GET("{path}")
    Observable<ApiResult<List<AccountsBindedBean>>> listBinded(@Path("path") String path, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<QueryResult>> query(@Path("path") String path, @FieldMap Map<String, String> params);

    /**
     * Answers an AuthModel, the same result type as LoginService.login.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> bind(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> relate(@Path("path") String path, @FieldMap Map<String, String> params);

    /**
     * clifeRelateOther and relate both answer a plain String, unlike bind.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> clifeRelateOther(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> unBind(@Path("path") String path, @FieldMap Map<String, String> params);

    /**
     * Parses into HetUserInfoBean, an ActiveAndroid Model, so the answer can be stored with that
     * library without copying into another type.
     */
    @GET("{path}")
    Observable<ApiResult<HetUserInfoBean>> getUserInfo(@Path("path") String path, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> update(@Path("path") String path, @FieldMap Map<String, String> params);

    /**
     * No form encoding here: the caller builds the MultipartBody parts itself, and they are sent
     * as given.
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<String>> uploadAvatar(@Path("path") String path, @Part List<MultipartBody.Part> parts);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> changePwd(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setPwd(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> getVeriCode_accountBind(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setAccount(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> pushBind(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> pushUnbind(@Path("path") String path, @FieldMap Map<String, String> params);
}
