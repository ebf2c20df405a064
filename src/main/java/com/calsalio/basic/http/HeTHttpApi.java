/*
 * Wraps an HttpApi whose Retrofit builder gets the app's Gson converter and whose OkHttp builder
 * gets header, public and cache interceptors plus a 100 MB disk cache. Each request method passes
 * the raw ResponseBody to decode, which unwraps the server's code/data/msg envelope and turns the
 * data into the requested type with Gson. The async methods do this inside an Observable through
 * transformer, while the Sync variants block and decode directly. When the decoded value is an
 * AuthModel it is handed to TokenManager, so login responses update the stored token as a side
 * effect.
 */
package com.calsalio.basic.http;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.interceptor.HttpCacheInterceptor;
import com.calsalio.basic.data.http.retrofit2.converter.GsonConverterFactory;
import com.calsalio.basic.data.http.ssl.HttpsUtils;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SystemInfoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HeTHttpApi {

    private HttpApi httpApi;

    /**
     * Uses HttpApi's default timeouts and no custom certificates.
     */
    public HeTHttpApi() {
        this(HttpApi.READ_TIMEOUT, HttpApi.WRITE_TIMEOUT, HttpApi.CONNECT_TIMEOUT);
    }

    private void test(){
        new HeTHttpApi();
    }
    public HeTHttpApi(long readTimeOut, long writeTimeOut, long connectTimeOut) {
        // Java takes the null as the whole varargs array, so certificates is null rather than an
        // array with one null element.
        this(readTimeOut, writeTimeOut, connectTimeOut, null);
    }

    public HeTHttpApi(long readTimeOut, long writeTimeOut, long connectTimeOut, InputStream... certificates) {
        this(readTimeOut, writeTimeOut, connectTimeOut, null, null, certificates);
    }

    public HeTHttpApi(long readTimeOut, long writeTimeOut, long connectTimeOut,
                      InputStream bksFile, String password, InputStream... certificates) {
        httpApi = new HttpApi() {
            @Override
            public Retrofit.Builder newRetrofitBuilder(String url, OkHttpClient okHttpClient) {
                Retrofit.Builder builder = super.newRetrofitBuilder(url, okHttpClient);
                builder.addConverterFactory(GsonConverterFactory.create(newGson()));
                return builder;
            }

            @Override
            public OkHttpClient.Builder newOkHttpBuilder() {
                OkHttpClient.Builder builder = super.newOkHttpBuilder();
                //--->1 User-Agent 拦截器（未添加到 builder）
                Interceptor userAgentInterceptor = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request().newBuilder()
                                .addHeader("User-Agent", SystemInfoUtils.getUserAgent(AppNetDelegate.getAppContext(),AppConstant.APPID))
                                .addHeader("cookie", SystemInfoUtils.getClifeStrategy())
                                .build());
                    }
                };
                //--->2  设置缓存
                File cacheDir = null;
                // Prefers the app's internal cache directory; if the context or that directory is
                // null, it falls back to a het folder on external storage.
                if (AppNetDelegate.getAppContext()!=null&&AppNetDelegate.getAppContext().getCacheDir()!=null) {
                    cacheDir = AppNetDelegate.getAppContext().getCacheDir();
                }else {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    cacheDir = new File(path + "/het");
                }
                // 100 * 1024 * 1024 = 104,857,600 bytes, the most OkHttp keeps on disk for this
                // cache.
                int cacheSize = 100 * 1024 * 1024;
                Cache cache = new Cache(cacheDir, cacheSize);

                // HttpCacheInterceptor is a network interceptor, so it runs only for requests that
                // actually reach the network, after the cache. The two application interceptors
                // run before it, in the order they are added.
                builder.addNetworkInterceptor(new HttpCacheInterceptor());
                // 添加拦截器
                builder.addInterceptor(OkHttpManager.headInterceptor).addInterceptor(OkHttpManager.publicInterceptor);
                builder.cache(cache);
                // The certificates, bks file and password given to the constructor are already
                // set by super, which reads their streams once.
                return builder;
            }
        };
        // The timeouts and SSL inputs are handed to HttpApi exactly as given, so a null bksFile,
        // password or certificates passes through unchanged.
        httpApi.setReadTimeOut(readTimeOut);
        httpApi.setWriteTimeOut(writeTimeOut);
        httpApi.setConnectTimeOut(connectTimeOut);
        httpApi.setBksFile(bksFile);
        httpApi.setPassword(password);
        httpApi.setCertificates(certificates);
    }


    public <T> T postFileSync(String url, String tag, List<MultipartBody.Part> params, Type type) throws IOException {
        // body() is cast to ResponseBody and decoded on the calling thread, so the call blocks
        // until the upload completes.
        ResponseBody responseBody = (ResponseBody)httpApi.doPostFile(url, tag, params).body();
        return decode(responseBody, type);
    }

    public <T> Observable<T> postFile(String url, String tag, List<MultipartBody.Part> params,Type type) {
        return httpApi.doPostFileAsync(url, tag, params)
                .compose(transformer(type));
    }

    public <T> Observable<T> post(String url, String tag, Map params, Type type) {
        return httpApi.doPost(url, tag, params)
                .compose(transformer(type));
    }

    public <T> Observable<T> postJson(String url, String tag, String params, Type type) {
        return httpApi.doPostJson(url, tag, params)
                .compose(transformer(type));
    }

    public <T> Observable<T> postUrl(String url, Map header, Type type) {
        return httpApi.doPostUrl(url, header)
                .compose(transformer(type));
    }


    public <T> Observable<T> get(String url, String tag, Map params, Type type) {
        return httpApi.doGet(url, tag, params)
                .compose(transformer(type));
    }

    public <T> Observable<T> getUrl(String url, Type type) {
        return httpApi.doGetUrl(url)
                .compose(transformer(type));
    }



    public <T> T postSync(String url, String tag, Map params, Type type) throws IOException {
        ResponseBody responseBody = (ResponseBody)httpApi.doPostSync(url, tag, params).body();
        return decode(responseBody, type);
    }

    public <T> T postJsonSync(String url, String tag, String params, Type type) throws IOException {
        ResponseBody responseBody = (ResponseBody)httpApi.doPostJsonSync(url, tag, params).body();
        return decode(responseBody, type);

    }

    /**
     * Sends through doPostUrlSync with a header map, making it the blocking counterpart of postUrl
     * rather than of postJson.
     */
    public <T> T postJsonSync(String url, Map header, Type type) throws IOException {
        ResponseBody responseBody = (ResponseBody)httpApi.doPostUrlSync(url, header).body();
        return decode(responseBody, type);
    }

    public <T> T getSync(String url, String tag, Map params, Type type) throws IOException {
        ResponseBody responseBody = (ResponseBody)httpApi.doGetSync(url, tag, params).body();
        return decode(responseBody, type);
    }

    public <T> T getUrlSync(String url, Type type) throws IOException {
        ResponseBody responseBody = (ResponseBody)httpApi.doGetUrlSync(url).body();
        return decode(responseBody, type);
    }


    public OkHttpClient.Builder newOkHttpBuilder() {
        return httpApi.newOkHttpBuilder();
    }

    public Retrofit.Builder newRetrofitBuilder(String url, OkHttpClient okHttpClient) {
        return httpApi.newRetrofitBuilder(url, okHttpClient);
    }

    /**
     * Builds a fresh OkHttpClient from newOkHttpBuilder on every call, so each service gets its
     * own client and a new Cache object over the same directory.
     */
    public <T> T newApi(String baseUrl, Class<T> cls) {
        return newApi(baseUrl, cls, newOkHttpBuilder().build());
    }

    public <T> T newApi(String baseUrl, Class<T> cls, OkHttpClient okHttpClient) {
        return httpApi.newApi(baseUrl, cls, okHttpClient);
    }

    /**
     * Adapts decode into an Rx map function; the String default of type is always replaced by the
     * constructor argument.
     */
    class Decode<T> implements Func1<ResponseBody, T>
    {
        private Type type = new TypeToken<String>(){}.getType();

        public Decode(Type type)
        {
            this.type = type;
        }

        @Override
        public T call(ResponseBody responseBody)
        {
            return decode(responseBody, type);
        }
    }


    private <T> Observable.Transformer<? super ResponseBody, ?> transformer(final Type type) {
        return new Observable.Transformer<ResponseBody, T>() {
            @Override
            public Observable<T> call(Observable<ResponseBody> observable) {
                // The request subscribes on the io scheduler, but map comes after observeOn, so
                // decode, including reading the body, runs on the Android main thread.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Decode<T>(type));
            }
        };
    }


    private <T> T decode(ResponseBody body, Type type) {
        T t = null;
        if (body == null)
        {
            return null;
        }

        try
        {
            // body.string() consumes the body, so the same ResponseBody cannot be decoded a second
            // time.
            String json = body.string();
            Gson gson = httpApi.newGson();
            // A Class type takes one of four paths: String returns the raw text, ApiResult returns
            // only the envelope, and AuthModel or any other class is built from the envelope's
            // data field.
            if (type instanceof Class)
            {
                if (type.equals(String.class))
                {
                    t = (T) json;
                } else if (type.equals(AuthModel.class))
                {
                    // For AuthModel the data field is parsed and the result is stored in
                    // TokenManager; missing data yields null and nothing is stored.
                    ApiResult authResult = parseApiResult(json);
                    t = (authResult == null || authResult.getData() == null) ? null : gson.fromJson(authResult.getData().toString(), type);
                    interceptLogin(t);
                } else if (type.equals(ApiResult.class))
                {
                    t = (T) parseApiResult(json);
                } else
                {
                    ApiResult result = parseApiResult(json);
                    // Example: {"code":0,"data":{"id":5},"msg":"ok"} gives the data text {"id":5},
                    // which Gson turns into the requested class; without a data key the result is
                    // null.
                    t = (result == null || result.getData() == null) ? null : gson.fromJson(result.getData().toString(), type);
                }

            } else if (type instanceof Type)
            {
                // Any non-Class type is cast to ParameterizedType, so callers must pass either a
                // Class or a ParameterizedType such as ApiResult<Foo> or List<Foo>. ApiResult<...>
                // is parsed from the whole JSON; any other type is parsed from the data field.
                if (((ParameterizedType) type).getRawType().equals(ApiResult.class))
                {
                    t = gson.fromJson(json, type);
                    interceptLogin(t);
                } else
                {
                    ApiResult result = parseApiResult(json);
                    t = (result == null || result.getData() == null) ? null : gson.fromJson(result.getData().toString(), type);
                    interceptLogin(t);
                }
            }
        } catch (IOException e)
        {
            // An IOException from reading or a JSONException from a malformed envelope is logged
            // and leaves t null. Gson's JsonParseException is not caught and reaches the caller,
            // where handleException maps it to code 1001.
            e.printStackTrace();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return t;
    }


    private void interceptLogin(Object object) {
        // Only AuthModel results update the stored token; any other decoded value is ignored here.
        if (object != null && object instanceof AuthModel) {
            TokenManager.getInstance().setAuthModel((AuthModel) object);
        }
    }

    private ApiResult parseApiResult(String result) throws JSONException {

        // Null or empty text gives null. Text that is not a JSON object throws JSONException,
        // which decode catches.
        if (TextUtils.isEmpty(result)) return null;
        JSONObject jsonObject = new JSONObject(result);
        ApiResult apiResult = new ApiResult();
        // Each key is copied only if it is present. code must be a number or a numeric string, and
        // data is read as text, so an object under data is stored as its JSON string for the later
        // Gson pass.
        if (jsonObject.has("code")) apiResult.setCode(jsonObject.getInt("code"));
        if (jsonObject.has("data")) apiResult.setData(jsonObject.getString("data"));
        if (jsonObject.has("msg")) apiResult.setMsg(jsonObject.getString("msg"));
        return apiResult;

    }

}
