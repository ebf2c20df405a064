/*
 * Retrofit declaration for the bind call: a form-encoded POST whose URL path is the path argument
 * and whose body fields come from the map.
 */
package cn.zalvivio.smart.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

interface BindApiService {

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> bind(@Path("path") String path,
                                           @FieldMap Map<String, String> params);
}
