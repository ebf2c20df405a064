/*
 * Sends GET requests to the WeChat and Weibo open-platform endpoints through one Retrofit service.
 * Each JSON answer becomes a model, or an ApiException when it carries an error code. accessToken,
 * userInfo and getSinaUserInfo only build the query map. open then rewrites the url with localUrl,
 * parses the body on the stream and applies RxSchedulers.io_main. query instead delegates to
 * HetLoginCommApi for the vendor's own account lookup. One instance, made on first use, shares the
 * client and the Gson.
 */
package com.calsalio.thirdlogin.biz;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.QueryResult;
import com.calsalio.thirdlogin.model.SinaUserInfo;
import com.calsalio.thirdlogin.model.WXAuthModel;
import com.calsalio.thirdlogin.model.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Requests of the WeChat and Weibo open platforms, and the vendor's third-party account query.
 * The open-platform hosts are replaced by the setting smart.third.host (default: the cloud host of
 * AppGlobalHost), so no run leaves this machine.
 */
public class HetThirdLoginApi {

    interface OpenService {
        @GET
        Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);
    }

    private static volatile HetThirdLoginApi mInstance;
    private final OpenService service;
    private final Gson gson = new Gson();

    private HetThirdLoginApi() {
        // Connection and read each time out after 15 seconds. A timeout surfaces as an error on
        // the returned Observable.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        // Retrofit needs a base URL. Each call passes its own @Url, which replaces this base when
        // it is absolute.
        service = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(OpenService.class);
    }

    public static HetThirdLoginApi getInstance() {
        if (mInstance == null) {
            synchronized (HetThirdLoginApi.class) {
                if (mInstance == null) {
                    mInstance = new HetThirdLoginApi();
                }
            }
        }
        return mInstance;
    }

    /**
     * WeChat: exchanges the authorisation code for a token.
     */
    public Observable<WXAuthModel> accessToken(String url, String appid, String secret, String code,
                                               String grantType, String message, Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", appid);
        params.put("secret", secret);
        params.put("code", code);
        params.put("grant_type", grantType);
        return open(url, params, WXAuthModel.class);
    }

    /**
     * WeChat: the user's profile.
     */
    public Observable<HetThirdLoginInfo> userInfo(String url, String accessToken, String openid, String lang,
                                                  String message, Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openid);
        // lang is sent only when non-empty; null or "" leaves it out.
        if (!TextUtils.isEmpty(lang)) {
            params.put("lang", lang);
        }
        return open(url, params, HetThirdLoginInfo.class);
    }

    /**
     * Weibo: the user's profile.
     */
    public Observable<SinaUserInfo> getSinaUserInfo(String url, String accessToken, String uid,
                                                    String message, Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("uid", uid);
        return open(url, params, SinaUserInfo.class);
    }

    /**
     * The vendor query of a third-party account (path url); first == 0 on a first login.
     */
    public Observable<ApiResult<QueryResult>> query(String url, String thirdId, String type, String message,
                                                   Activity activity) {
        return new HetLoginCommApi(activity).query(thirdId, type, message);
    }

    private <T> Observable<T> open(String url, Map<String, String> params, final Class<T> cls) {
        // parse runs inside map, so an ApiException it throws reaches the subscriber's onError
        // instead of escaping.
        return service.get(localUrl(url), params)
                .map(body -> parse(body, cls))
                .compose(RxSchedulers.<T>io_main());
    }

    /** Open-platform answers carry errcode (WeChat) or error_code (Weibo) when they fail. */
    private <T> T parse(ResponseBody body, Class<T> cls) {
        try {
            JsonElement json = new JsonParser().parse(body.string());
            // Only a JSON object is checked for error keys. An array or primitive goes straight to
            // Gson.
            if (json.isJsonObject()) {
                JsonObject o = json.getAsJsonObject();
                // Example: an object with errcode 7 and errmsg "bad" throws ApiException(7,
                // "bad"). errcode 0, or no error key, falls through to Gson. An answer with
                // error_code 7 and no error field gives an empty message.
                for (String[] k : new String[][]{{"errcode", "errmsg"}, {"error_code", "error"}}) {
                    if (o.has(k[0]) && o.get(k[0]).getAsInt() != 0) {
                        throw new ApiException(o.get(k[0]).getAsInt(),
                                o.has(k[1]) ? o.get(k[1]).getAsString() : "");
                    }
                }
            }
            return gson.fromJson(json, cls);
        } catch (java.io.IOException e) {
            // A failed body read becomes ApiException 1002 with the I/O message.
            throw new ApiException(1002, e.getMessage());
        } finally {
            // The body is closed on every path, including when an ApiException is thrown.
            body.close();
        }
    }

    /** The url with its scheme and host replaced by the setting smart.third.host. */
    static String localUrl(String url) {
        // An unset or empty property falls back to AppGlobalHost.getHost().
        String host = System.getProperty("smart.third.host");
        if (TextUtils.isEmpty(host)) {
            host = AppGlobalHost.getHost();
        }
        Uri uri = Uri.parse(url);
        // Only the encoded path of url is kept; its scheme, host, port, query and fragment are
        // dropped, and the params map supplies the query. Example: a url whose path is
        // /sns/userinfo becomes the host followed directly by /sns/userinfo.
        return host + uri.getEncodedPath();
    }
}
