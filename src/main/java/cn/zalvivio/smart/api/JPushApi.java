/*
 * Sends this install's push registration id to the cloud so the logged-in account can be bound to
 * it for push, and removes that binding again. Both calls build form fields through the params
 * helper, which adds the endpoint path and the HTTPS, access token and timestamp flags. They then
 * post the fields through one Retrofit service, created once in the lazily made singleton. The
 * returned Observables are composed with the io_main transformer, and no request goes out until a
 * caller subscribes.
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.manager.JPushManager;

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
 * Push registration of the logged-in user: the JPush registration id is the push device id.
 */
public class JPushApi {
    private static final String PUSH_BIND = "/v1/push/bind";
    private static final String PUSH_UNBIND = "/v1/push/unbind";
    /** The push pattern of JPush: a registration id without a channel id. */
    private static final String PUSH_PATTERN = "2";
    /**
     * volatile so that a thread reading the field outside the lock sees a fully built instance,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile JPushApi instance;
    private final JPushService apiService;

    private JPushApi() {
        // The OkHttp tag is this class's name, so the requests of this API carry their own tag.
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(JPushService.class);
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building one.
     */
    public static JPushApi getInstance() {
        if (instance == null) {
            synchronized (JPushApi.class) {
                if (instance == null) {
                    instance = new JPushApi();
                }
            }
        }
        return instance;
    }

    /**
     * registrationId is sent as deviceId. The appId "30689" is the same value as
     * SmartApplication.APP_ID.
     */
    public Observable<ApiResult<String>> JPushBind(String registrationId) {
        HetParamsMerge params = new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", registrationId)
                .add("deviceType", "3")
                .add("pushPattern", PUSH_PATTERN);
        return apiService.push(PUSH_BIND, params(params, PUSH_BIND))
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /** Ends the push registration of this install. */
    public Observable<ApiResult<String>> JPushUnBind() {
        // The device id is read from JPushManager at call time. If no JPushManager was made yet,
        // it is null and String.valueOf sends the text "null".
        HetParamsMerge params = new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", String.valueOf(JPushManager.getRegistrationId()));
        return apiService.push(PUSH_UNBIND, params(params, PUSH_UNBIND))
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Sets the path on the builder, asks for HTTPS, no signature, an access token and a timestamp,
     * and returns the resulting field map. Bind and unbind use the same flags.
     */
    private static Map<String, String> params(HetParamsMerge params, String path) {
        return params.setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
    }

    /**
     * One method serves both endpoints: the path fills {path} of the POST and the map is sent
     * form-encoded.
     */
    interface JPushService {
        @FormUrlEncoded
        @POST("{path}")
        Observable<ApiResult<String>> push(@Path("path") String path, @FieldMap Map<String, String> params);
    }
}
