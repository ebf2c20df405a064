/*
 * Sends the logout request through the shared Retrofit client. HetParamsMerge adds appId, the
 * stored access token, the cloud timestamp and a sign to the request.
 */
package com.calsalio.basic.data.api.login;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Ends the login at the cloud; the caller clears the local token.
 */
public class LoginModel {

    interface Service {
        /**
         * encoded = true lets the slashes of the whole path reach the URL unescaped.
         */
        @FormUrlEncoded
        @POST("{path}")
        Observable<ApiResult<String>> logout(@Path(value = "path", encoded = true) String path,
                                             @FieldMap Map<String, String> params);
    }

    public Observable<ApiResult<String>> logout() {
        // The same string goes to @Path and to setPath, so the sign covers exactly the path sent;
        // with an HTTP version of "v1" it is "/v1/account/logout".
        String path = "/" + AppDelegate.getHttpVersion() + "/account/logout";
        return RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(Service.class)
                .logout(path, new HetParamsMerge()
                        .setPath(path)
                        .isHttps(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .sign(true)
                        .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }
}
