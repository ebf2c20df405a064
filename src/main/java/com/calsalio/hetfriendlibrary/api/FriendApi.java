package com.calsalio.hetfriendlibrary.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.hetfriendlibrary.bean.UserBean;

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
 * Friend and device-sharing service; the full path comes with each call. Reads are GET, changes
 * are form POSTs.
 */
public interface FriendApi {

    @GET("{path}")
    Observable<ApiResult<List<FriendBean>>> getFriendList(@Path("path") String path, @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<UserBean>> getUserByAccount(@Path("path") String path, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> addFriend(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> deleteFriend(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> inviteFriend(@Path("path") String path, @FieldMap Map<String, String> params);

    /** Also serves the not-shared list and the batch invite, whose answers have the same shape. */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<AuthDeviceBean>>> getAuthFriendDevice(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult> deviceAuthDel(@Path("path") String path, @FieldMap Map<String, String> params);
}
