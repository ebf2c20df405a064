/*
 * Retrofit declarations for the device endpoints; each method takes the full endpoint path through
 * the {path} placeholder, so DeviceApi decides which URL is hit.
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.DeviceLocationInfoBean;
import cn.zalvivio.smart.model.shoebox.DeviceCustomConfigBean;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

interface DeviceService {
    @GET("{path}")
    Observable<ApiResult<DeviceLocationInfoBean>> getLocation(@Path("path") String path,
                                                              @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setConfigurationData(@Path("path") String path,
                                                              @FieldMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<String>> getConfigData(@Path("path") String path,
                                                       @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> saveCustomConfig(@Path("path") String path,
                                                       @FieldMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<DeviceCustomConfigBean>> getCustomConfig(@Path("path") String path,
                                                                  @QueryMap Map<String, String> params);
}
