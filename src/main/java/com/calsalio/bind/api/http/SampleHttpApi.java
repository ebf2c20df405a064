/*
 * Carries out the generic HTTP side of IHeTHttpApi and leaves the binding calls to subclasses. The
 * plain methods send a request through a new HttpApi and return the raw body text, either through
 * the callback or as a blocking return value. The het methods first build a request from a
 * HeTHttpArgment. They fall back to the global host, merge the parameters with the path and the
 * https, sign, token and timestamp flags, and ask HeTHttpApi for an ApiResult<String>. The async
 * forms report only through onResponse and onFailed, and none of them calls onComplete.
 */
package com.calsalio.bind.api.http;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.http.HttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.api.http.HeTHttpArgment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.functions.Action1;

public abstract class SampleHttpApi implements IHeTHttpApi {

    @Override
    public void post(String urlMode, String api, Map params, final IHttpCallback httpCallback) {
        // A new HttpApi is made for each call, so nothing is shared between requests.
        HttpApi httpApi = new HttpApi();

        // Only next and error actions are given, so the callback's onComplete is never called
        // here, unlike the methods in SampleHeTHttpApi.
        httpApi.doPost(urlMode, api, params).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (responseBody == null) {
                    httpCallback.onFailed(1, new Exception("responseBody is null"));
                    return;
                }
                try {
                    // OkHttp's string() reads the whole body into memory and closes it, so the
                    // body can be read only this once.
                    String data = responseBody.string();
                    httpCallback.onResponse(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure uses -1, the same code as a transport error.
                    httpCallback.onFailed(-1, e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        });
    }

    @Override
    public String postSync(String urlMode, String api, Map params) throws IOException {
        HttpApi httpApi = new HttpApi();
        Response<ResponseBody> responseBodyResponse = httpApi.doPostSync(urlMode, api, params);
        // Retrofit's body() is null for a non-2xx status, so null here means an HTTP error status
        // or an absent body, and it is not thrown.
        if (responseBodyResponse.body() == null) {
            return null;
        }
        return responseBodyResponse.body().string();
    }

    @Override
    public String getSync(String urlMode, String api, Map params) throws IOException {
        HttpApi httpApi = new HttpApi();
        // The blocking GET mirrors postSync. An IOException from the call or the read reaches the
        // caller.
        Response<ResponseBody> responseBodyResponse = httpApi.doGetSync(urlMode, api, params);
        if (responseBodyResponse.body() == null) {
            return null;
        }
        return responseBodyResponse.body().string();
    }

    @Override
    public void get(String urlMode, String api, Map map, final IHttpCallback httpCallback) {
        HttpApi httpApi = new HttpApi();
        // Same body handling and codes as post, but sent as a GET with the given map.
        httpApi.doGet(urlMode, api, map).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (responseBody == null) {
                    httpCallback.onFailed(1, new Exception("responseBody is null"));
                    return;
                }
                try {
                    String data = responseBody.string();
                    httpCallback.onResponse(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    httpCallback.onFailed(-1, e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        });
    }

    @Override
    public void getUrl(String url, final IHttpCallback httpCallback) {
        HttpApi httpApi = new HttpApi();
        // The full URL is used as given, with no urlMode or api segment.
        httpApi.doGetUrl(url).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (responseBody == null) {
                    httpCallback.onFailed(1, new Exception("responseBody is null"));
                    return;
                }
                try {
                    String data = responseBody.string();
                    httpCallback.onResponse(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    httpCallback.onFailed(-1, e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        });
    }

    /**
     * The result arrives through the callback. The blocking form is hetPostSync.
     */
    @Override
    public void hetPostAsync(HeTHttpArgment heTHttpArgment, final IHttpCallback httpCallback) {
        HeTHttpApi api = new HeTHttpApi();
        // The anonymous TypeToken subclass keeps the generic type ApiResult<String>, so the reply
        // is parsed with the String data type.
        Type type = new TypeToken<ApiResult<String>>() {
        }.getType();
        // Only null falls back to the global host. An empty host string is used as it is.
        String host = heTHttpArgment.getHost() == null ? AppGlobalHost.getHost() : heTHttpArgment.getHost();
        String path = heTHttpArgment.getPath();
        // The caller's params, the path and the four flags of the argument all go into the merge,
        // and the map that getParams returns is what is sent.
        Map params = new HetParamsMerge().addMap(heTHttpArgment.getParams())
                .setPath(path)
                .isHttps(heTHttpArgment.isIshttps())
                .sign(heTHttpArgment.isSign())
                .accessToken(heTHttpArgment.isAccessToken())
                .timeStamp(heTHttpArgment.isTimeStamp())
                .getParams();
        api.<ApiResult<String>>post(host, path, params, type).subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> apiResult) {
                if (apiResult == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }
                // Any non-zero code becomes -1 and only the server message is kept.
                // SampleHeTHttpApi passes the server code through instead.
                if (apiResult.getCode() == 0) {
                    String data = apiResult.getData();
                    if (data == null) {
                        // On code 0, null data is a failure with code 1, so an empty success is
                        // never reported through onResponse.
                        httpCallback.onFailed(1, new Exception("response getData is null"));
                        return;
                    }
                    httpCallback.onResponse(data);
                } else {
                    httpCallback.onFailed(-1, new Exception(apiResult.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        });
    }

    @Override
    public String hetPostSync(HeTHttpArgment heTHttpArgment) throws IOException {
        // The same request is built as in hetPostAsync, but the result of postSync comes back
        // directly, with no null or code checks here.
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<String>>() {
        }.getType();
        String host = heTHttpArgment.getHost() == null ? AppGlobalHost.getHost() : heTHttpArgment.getHost();
        String path = heTHttpArgment.getPath();
        Map params = new HetParamsMerge().addMap(heTHttpArgment.getParams())
                .setPath(path)
                .isHttps(heTHttpArgment.isIshttps())
                .sign(heTHttpArgment.isSign())
                .accessToken(heTHttpArgment.isAccessToken())
                .timeStamp(heTHttpArgment.isTimeStamp())
                .getParams();
        return api.postSync(host, path, params, type);
    }

    /**
     * Callback form of the GET, with the same host fallback, parameter merge and error codes as
     * hetPostAsync.
     */
    @Override
    public void hetGetAsync(HeTHttpArgment heTHttpArgment, final IHttpCallback httpCallback) {
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<String>>() {
        }.getType();
        String host = heTHttpArgment.getHost() == null ? AppGlobalHost.getHost() : heTHttpArgment.getHost();
        String path = heTHttpArgment.getPath();
        Map params = new HetParamsMerge().addMap(heTHttpArgment.getParams())
                .setPath(path)
                .isHttps(heTHttpArgment.isIshttps())
                .sign(heTHttpArgment.isSign())
                .accessToken(heTHttpArgment.isAccessToken())
                .timeStamp(heTHttpArgment.isTimeStamp())
                .getParams();
        // The explicit type argument ties the observable to ApiResult<String> to match the
        // TypeToken.
        api.<ApiResult<String>>get(host, path, params, type).subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> apiResult) {
                if (apiResult == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }
                if (apiResult.getCode() == 0) {
                    String data = apiResult.getData();
                    if (data == null) {
                        httpCallback.onFailed(1, new Exception("response getData is null"));
                        return;
                    }
                    httpCallback.onResponse(data);
                } else {
                    // As in hetPostAsync, the server code is replaced with -1 and only the message
                    // is kept.
                    httpCallback.onFailed(-1, new Exception(apiResult.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        });
    }

    /**
     * Blocking GET counterpart of hetPostSync. It does no code check and throws IOException on
     * transport failure.
     */
    @Override
    public String hetGetSync(HeTHttpArgment heTHttpArgment) throws IOException {
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<String>>() {
        }.getType();
        String host = heTHttpArgment.getHost() == null ? AppGlobalHost.getHost() : heTHttpArgment.getHost();
        String path = heTHttpArgment.getPath();
        Map params = new HetParamsMerge().addMap(heTHttpArgment.getParams())
                .setPath(path)
                .isHttps(heTHttpArgment.isIshttps())
                .sign(heTHttpArgment.isSign())
                .accessToken(heTHttpArgment.isAccessToken())
                .timeStamp(heTHttpArgment.isTimeStamp())
                .getParams();
        // Whatever getSync returns for the merged request is returned unchanged.
        return api.getSync(host, path, params, type);
    }
}
