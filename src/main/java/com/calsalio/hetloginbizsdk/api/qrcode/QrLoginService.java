/*
 * Retrofit endpoints of QR-code login: a scan call and a login call, both form POSTs that answer a
 * String.
 */
package com.calsalio.hetloginbizsdk.api.qrcode;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface QrLoginService {

    /**
     * The path comes with each call and is not fixed here.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> scanQrcode(@Path("path") String path, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> scanLogin(@Path("path") String path, @FieldMap Map<String, String> params);
}
