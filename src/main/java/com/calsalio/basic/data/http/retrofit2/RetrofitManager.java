package com.calsalio.basic.data.http.retrofit2;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.converter.GsonConverterFactory;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the Retrofit instances of the cloud API on OkHttpManager's client, with the base URL of
 * AppGlobalHost at build time, the Gson converter and the RxJava 1 call adapter.
 */
public class RetrofitManager {
    private static Retrofit.Builder builder;

    public static Retrofit getRetrofit(OkHttpTag tag) {
        return createRetrofit(getRetrofitBuilder(OkHttpManager.getClient(), AppGlobalHost.getHost()).build(), tag);
    }

    public static synchronized Retrofit.Builder getRetrofitBuilder(OkHttpClient client, String url) {
        builder = new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return builder;
    }

    /**
     * Registers the tag of the retrofit's requests and gives the retrofit back.
     */
    public static Retrofit createRetrofit(Retrofit retrofit, OkHttpTag tag) {
        setOkHttp(retrofit, tag);
        return retrofit;
    }

    /**
     * The last builder made, or null.
     */
    public static synchronized Retrofit.Builder getBuilder() {
        return builder;
    }

    /**
     * Hands a path's tag (loading dialog, message) to the client of the retrofit's requests.
     */
    public static void setOkHttp(Retrofit retrofit, OkHttpTag tag) {
        OkHttpManager.addTag(tag);
    }

    public static synchronized void release() {
        builder = null;
    }
}
