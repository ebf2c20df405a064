/*
 * Sends one-off HTTP requests to any base URL through Retrofit. Results are raw ResponseBody
 * values, either as cold RxJava 1 Observables or as blocking retrofit2 Responses. Every do* call
 * goes through service, which builds a fresh OkHttp client and Retrofit for that host, so settings
 * changed between calls apply to the next one. The TLS inputs are folded into one cached SSLParams
 * that their setters invalidate; timeouts are read each time a client builder is made.
 */
package com.calsalio.basic.http;

import com.calsalio.basic.data.http.ssl.HttpsUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Plain HTTP calls on any host: form, query, JSON and multipart requests, answered as
 * ResponseBody (the do* results are raw types: HeTHttpApi composes them with its decoders).
 * Subclasses adjust the client and Retrofit builders.
 */
public class HttpApi {
    public static final long READ_TIMEOUT = 15000;
    public static final long WRITE_TIMEOUT = 15000;
    public static final long CONNECT_TIMEOUT = 15000;

    private long readTimeOut = READ_TIMEOUT;
    private long writeTimeOut = WRITE_TIMEOUT;
    private long connectTimeOut = CONNECT_TIMEOUT;
    private InputStream bksFile;
    private String password;
    private InputStream[] certificates;
    /**
     * Cached HttpsUtils result for certificates, bksFile and password; each of their setters
     * resets it to null so the next client picks up the change.
     */
    private HttpsUtils.SSLParams ssl;

    interface Service {
        /**
         * encoded = true keeps slashes in path unescaped, so "v1/device/list" becomes three
         * segments under the base URL rather than one escaped segment.
         */
        @FormUrlEncoded
        @POST("{path}")
        Observable<ResponseBody> post(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("{path}")
        Call<ResponseBody> postSync(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

        @GET("{path}")
        Observable<ResponseBody> get(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

        @GET("{path}")
        Call<ResponseBody> getSync(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

        @POST("{path}")
        Observable<ResponseBody> postJson(@Path(value = "path", encoded = true) String path, @Body RequestBody json);

        @POST("{path}")
        Call<ResponseBody> postJsonSync(@Path(value = "path", encoded = true) String path, @Body RequestBody json);

        @POST
        Observable<ResponseBody> postUrl(@Url String url, @HeaderMap Map<String, String> headers);

        @POST
        Call<ResponseBody> postUrlSync(@Url String url, @HeaderMap Map<String, String> headers);

        @GET
        Observable<ResponseBody> getUrl(@Url String url);

        @GET
        Call<ResponseBody> getUrlSync(@Url String url);

        @Multipart
        @POST("{path}")
        Observable<ResponseBody> postFile(@Path(value = "path", encoded = true) String path, @Part List<MultipartBody.Part> parts);

        @Multipart
        @POST("{path}")
        Call<ResponseBody> postFileSync(@Path(value = "path", encoded = true) String path, @Part List<MultipartBody.Part> parts);
    }

    public HttpApi() {
    }

    public void setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }

    public void setConnectTimeOut(long connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public synchronized void setBksFile(InputStream bksFile) {
        this.bksFile = bksFile;
        this.ssl = null;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
        this.ssl = null;
    }

    public synchronized void setCertificates(InputStream... certificates) {
        this.certificates = certificates;
        this.ssl = null;
    }

    public Gson newGson() {
        return new Gson();
    }

    /**
     * Synchronized with the TLS setters, so a client is built from one consistent set of inputs;
     * the first call after a change builds the SSL context, and bad certificates throw
     * IllegalStateException here.
     */
    private synchronized HttpsUtils.SSLParams sslParams() {
        if (ssl == null) {
            ssl = HttpsUtils.getSslSocketFactory(certificates, bksFile, password);
        }
        return ssl;
    }

    public OkHttpClient.Builder newOkHttpBuilder() {
        // The socket factory is set on every client; with no certificates it trusts the platform
        // store.
        HttpsUtils.SSLParams ssl = sslParams();
        return new OkHttpClient.Builder()
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
                .sslSocketFactory(ssl.sslSocketFactory, ssl.trustManager);
    }

    public Retrofit.Builder newRetrofitBuilder(String url, OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    public <T> T newApi(String baseUrl, Class<T> cls, OkHttpClient okHttpClient) {
        return newRetrofitBuilder(baseUrl, okHttpClient).build().create(cls);
    }

    /**
     * The calls on one host.
     */
    private Service service(String baseUrl) {
        // Builds a new client and Retrofit on every call, so no connection pool is shared between
        // calls.
        return newApi(baseUrl, Service.class, newOkHttpBuilder().build());
    }

    /**
     * "scheme://host/" of a whole URL.
     */
    private static String root(String url) {
        return HttpUrl.get(url).resolve("/").toString();
    }

    private static Map<String, String> orEmpty(Map<String, String> map) {
        return map == null ? Collections.<String, String>emptyMap() : map;
    }

    private static RequestBody json(String json) {
        // A null string becomes an empty JSON-typed body instead of failing.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json == null ? "" : json);
    }

    /**
     * The Observable is cold: nothing is sent until it is subscribed, and the call runs on the
     * subscribing thread unless a scheduler is applied; non-2xx answers arrive as errors.
     */
    public Observable doPost(String baseUrl, String path, Map<String, String> params) {
        return service(baseUrl).post(path, orEmpty(params));
    }

    public Observable doGet(String baseUrl, String path, Map<String, String> params) {
        return service(baseUrl).get(path, orEmpty(params));
    }

    public Observable doPostJson(String baseUrl, String path, String json) {
        return service(baseUrl).postJson(path, json(json));
    }

    public Observable doPostUrl(String url, Map<String, String> header) {
        return service(root(url)).postUrl(url, orEmpty(header));
    }

    public Observable doGetUrl(String url) {
        return service(root(url)).getUrl(url);
    }

    public Observable doPostFileAsync(String baseUrl, String path, List<MultipartBody.Part> parts) {
        return service(baseUrl).postFile(path, parts);
    }

    /**
     * Blocks the calling thread; transport failures throw IOException, while a non-2xx status
     * comes back inside the Response with a null body and an error body.
     */
    public Response doPostSync(String baseUrl, String path, Map<String, String> params) throws IOException {
        return service(baseUrl).postSync(path, orEmpty(params)).execute();
    }

    public Response doGetSync(String baseUrl, String path, Map<String, String> params) throws IOException {
        return service(baseUrl).getSync(path, orEmpty(params)).execute();
    }

    public Response doPostJsonSync(String baseUrl, String path, String json) throws IOException {
        return service(baseUrl).postJsonSync(path, json(json)).execute();
    }

    public Response doPostUrlSync(String url, Map<String, String> header) throws IOException {
        return service(root(url)).postUrlSync(url, orEmpty(header)).execute();
    }

    public Response doGetUrlSync(String url) throws IOException {
        return service(root(url)).getUrlSync(url).execute();
    }

    public Response doPostFile(String baseUrl, String path, List<MultipartBody.Part> parts) throws IOException {
        return service(baseUrl).postFileSync(path, parts).execute();
    }
}
