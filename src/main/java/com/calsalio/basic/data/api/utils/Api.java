/*
 * Singleton that sends the SDK's own cloud calls. Each call builds a new Retrofit service and
 * prefixes its path with the SDK's HTTP version; uploads take the caller's path as given.
 * HetParamsMerge adds appId and the timestamp, token or sign each call asks for. refreshTokenSync
 * returns a plain Call that the caller runs. The strategy and upload calls return Observables
 * delivered on the main thread. download bypasses Retrofit and streams the response body to a file
 * on the io scheduler.
 */
package com.calsalio.basic.data.api.utils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.StrategyBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The SDK's own cloud calls: token refresh, client strategy, device data upload, file download.
 */
public class Api {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile Api instance;

    interface Service {
        @FormUrlEncoded
        @POST("{path}")
        Call<ApiResult<AuthModel>> refreshToken(@Path(value = "path", encoded = true) String path,
                                                @FieldMap Map<String, String> params);

        @GET("{path}")
        Observable<ApiResult<StrategyBean>> getStrategy(@Path(value = "path", encoded = true) String path,
                                                        @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("{path}")
        Observable<ApiResult<StrategyBean>> addImei(@Path(value = "path", encoded = true) String path,
                                                    @FieldMap Map<String, String> params);

        @Multipart
        @POST("{path}")
        Observable<ApiResult<String>> upload(@Path(value = "path", encoded = true) String path,
                                             @Part List<MultipartBody.Part> parts);
    }

    private Api() {
    }

    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    /**
     * Built per call, so a changed host applies at once.
     */
    private Service service() {
        return RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(Service.class);
    }

    private static String path(String name) {
        return "/" + AppDelegate.getHttpVersion() + name;
    }

    /**
     * Trades the stored refresh token for a new token pair (HeTInterceptor runs it on an expired
     * access token).
     */
    public Call<ApiResult<AuthModel>> refreshTokenSync() {
        String path = path("/account/token/refresh");
        // With no stored token or refresh token, an empty refreshToken is sent;
        // HetParamsMerge.sign skips empty values, so it is left out of the sign. No accessToken
        // field is added.
        AuthModel auth = TokenManager.getInstance().getAuthModel();
        return service().refreshToken(path, new HetParamsMerge()
                .add("refreshToken", auth == null || auth.getRefreshToken() == null ? "" : auth.getRefreshToken())
                .setPath(path)
                .isHttps(true)
                .timeStamp(true)
                .sign(true)
                .getParams());
    }

    public Observable<ApiResult<StrategyBean>> getStrategy(String codeVersionName) {
        String path = path("/app/strategy/get");
        // A null codeVersionName leaves "version" out. This request and addImei set no sign flag,
        // so they carry no sign.
        return service().getStrategy(path, new HetParamsMerge()
                .add("version", codeVersionName)
                .setPath(path)
                .isHttps(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<StrategyBean>>io_main());
    }

    public Observable<ApiResult<StrategyBean>> addImei(String imei) {
        String path = path("/app/strategy/addImei");
        return service().addImei(path, new HetParamsMerge()
                .add("imei", imei)
                .setPath(path)
                .isHttps(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<StrategyBean>>io_main());
    }

    /**
     * Uploads a device's data as the multipart file "file".
     */
    public Observable<ApiResult<String>> uploadDeviceFiles(String path, String deviceId, byte[] data) {
        // The path comes from the caller and gets no version prefix. buildParts puts the text
        // fields first, and the file part is added after them.
        List<MultipartBody.Part> parts = new HetParamsMerge()
                .add("deviceId", deviceId)
                .setPath(path)
                .isHttps(true)
                .accessToken(true)
                .timeStamp(true)
                .buildParts();
        parts.add(MultipartBody.Part.createFormData("file", deviceId,
                RequestBody.create(MediaType.parse("application/octet-stream"), data)));
        // apply_io_main turns a result code that ApiException.isOk rejects into an ApiException in
        // onError.
        return service().upload(path, parts).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * Saves url's file in dir (under the URL's file name) on the io scheduler; the listener hears
     * the progress on that thread.
     */
    public void download(final String url, final String dir, final DownloadProgressListener listener) {
        // Runs on the caller's thread before anything is subscribed, so listener must not be null.
        listener.onStart();
        // fromCallable passes the IOException from save, or any runtime error, to onFailed;
        // onComplete gets the absolute path of the saved file.
        Observable.fromCallable(() -> save(url, dir, listener))
                .subscribeOn(Schedulers.io())
                .subscribe(listener::onComplete, listener::onFailed);
    }

    private String save(String url, String dir, DownloadProgressListener listener) throws IOException {
        // without the interceptors: HeTInterceptor reads every answer whole before handing it on
        OkHttpClient.Builder builder = OkHttpManager.getClient().newBuilder();
        builder.interceptors().clear();
        Response response = builder.build().newCall(new Request.Builder().url(url).build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            // Closing the response releases its connection before the failure is reported.
            response.close();
            throw new IOException("download failed: HTTP " + response.code() + " " + url);
        }
        List<String> segments = HttpUrl.get(url).pathSegments();
        // The file is named after the last path segment: ".../fw/a.bin" saves as dir/a.bin, and
        // ".../fw/" gives an empty segment and so dir/download. An existing file of that name is
        // overwritten.
        String name = segments.get(segments.size() - 1);
        File file = new File(dir, name.isEmpty() ? "download" : name);
        // This is -1 when the server sends no length, and every update call then reports a total
        // of -1.
        long total = body.contentLength();
        long done = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                // Each chunk reports progress with false; the single true call comes after both
                // streams are closed.
                listener.update(done, total, false);
            }
        }
        listener.update(done, total, true);
        return file.getAbsolutePath();
    }
}
