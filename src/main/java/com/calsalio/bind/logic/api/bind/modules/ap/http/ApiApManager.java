/*
 * Posts a parameter map to a fixed form path on the device's web host and returns the raw response
 * body as an RxJava Observable. Every OkHttp client here shares one logging interceptor and has
 * 60-second connect, read and write timeouts, and every Retrofit instance adds Gson conversion and
 * the RxJava call adapter. Callers reach it through the lazily created instance from getInstance.
 * doPostForAp builds a new client and service on each call instead of reusing the static ones.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.http;

import com.calsalio.udp.core.UdpSettings;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTLoggerInterceptor;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class ApiApManager {

    /**
     * Base URL of the device's web form, over plain HTTP (a setting, see UdpSettings.apUrl).
     */
    private final static String APHOST = UdpSettings.apUrl();

    //网络
    private static ApiApManager instance;
    /**
     * One interceptor instance is added to every client in this class, so all their requests log
     * through it.
     */
    private static HeTLoggerInterceptor hetLoggerInterceptor = new HeTLoggerInterceptor("uuok", true);
    /**
     * Each timeout is 60 * 1000 = 60000 ms, that is 60 seconds.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(hetLoggerInterceptor)
            .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            .build();
    private static final Retrofit sRetrofit = new Retrofit.Builder()
            .baseUrl(APHOST)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();
    /**
     * Built once when the class loads, with its own OkHttpClient that has the same interceptor and
     * timeouts as the static client.
     */
    private static final ApiApService apiManager = new Retrofit.Builder()
            .baseUrl(APHOST)
            .client(new OkHttpClient.Builder()
                    .addInterceptor(hetLoggerInterceptor)
                    .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(ApiApService.class);


    public ApiApManager() {
    }

    /**
     * The null check runs again inside the class lock so that two threads arriving together still
     * create only one instance.
     */
    public static ApiApManager getInstance() {
        if (null == instance) {
            synchronized (ApiApManager.class) {
                if (null == instance) {
                    instance = new ApiApManager();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is sent until the returned Observable is subscribed. The call is composed with
     * RxSchedulers.io_main, so its threading comes from that helper. The params map is passed to
     * the service unchanged.
     */
    public Observable<ResponseBody> doPostForAp(Map params) {
        return new Retrofit.Builder()
                .baseUrl(APHOST)
                .client(new OkHttpClient.Builder()
                        .addInterceptor(hetLoggerInterceptor)
                        .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiApService.class)
                .doPostForAp("/boafrm/Xiaoluo_Receive_LEO", params)
                .compose(RxSchedulers.<ResponseBody>io_main());
    }
}
