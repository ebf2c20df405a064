/*
 * Retrofit call that posts url-encoded key/value fields and emits the raw reply body.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.http;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The web form of a device hot spot.
 */
public interface ApiApService {
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> doPostForAp(@Url String path, @FieldMap Map<String, String> params);
}
