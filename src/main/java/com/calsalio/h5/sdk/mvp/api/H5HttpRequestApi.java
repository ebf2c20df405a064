/*
 * Builds and sends HTTP requests for the H5 layer, turning a path, a JSON parameter string and a
 * method name into a signed or unsigned call. Relative-path requests go through the H5httpService
 * Retrofit proxy and report an ApiResult on the main thread. Absolute-URL and host-based requests
 * go through HeTHttpApi and report raw strings. Most requests pass through HetParamsMerge, which
 * collects the parameters and applies the HTTPS, access token, timestamp and signature options
 * before getParams produces the final map. Instances come only from getInstance, which is also
 * what creates apiService.
 */
package com.calsalio.h5.sdk.mvp.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5HttpParamBean;
import com.calsalio.h5.sdk.bean.H5UserBean;
import com.calsalio.h5.sdk.mvp.service.H5httpService;
import com.calsalio.log.Logc;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;

/**
 * 功    能:h5http请求Api
 */
public class H5HttpRequestApi {


    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly built instance
     * to another thread.
     */
    private static volatile H5HttpRequestApi instance;
    private H5httpService apiService;
    private final String CONSTANT_GET = "GET";
    /**
     * Value of needSign that turns signing on in relProxyHttp, compared case-insensitively.
     */
    private final String NEED_SIGN = "1";


    /**
     * Builds the Retrofit proxy tagged with this class name; apiService stays null until this
     * runs.
     */
    private void newApiService() {

        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(H5httpService.class);
    }


    private H5HttpRequestApi() {
    }

    public static H5HttpRequestApi getInstance() {

        if (instance == null) {
            synchronized (H5HttpRequestApi.class) {
                if (instance == null)
                    instance = new H5HttpRequestApi();
            }
        }
        // Runs on every call, not only at creation, so apiService is rebuilt each time getInstance
        // is used.
        instance.newApiService();
        return instance;
    }

    /**
     * 请求相对路径代理http
     *
     * @param path
     * @param json
     * @param method
     * @param needSign 是否需要签名 0非1签名
     * @return
     */
    public Observable<ApiResult<Object>> relProxyHttp(String path, String json, String method, String needSign) {
        Logc.i("===>path" + path + ",json:" + json + ",method:" + method + ",needSign:" + needSign);
        // With the open platform on and a host containing "dp" or "50", the path is moved under
        // /{version}/app/open unless it is already there. For version v1, "/v1/device/list" loses
        // "/v1" to give "/device/list" and becomes "/v1/app/open/device/list".
        if (AppNetDelegate.IS_OPEN_PLATFORM) {
            String host = AppGlobalHost.getHost();
            if (host.contains("dp") || host.contains("50")) {
                if (!path.contains("/" + AppDelegate.getHttpVersion() + "/app/open")) {
                    String mPath = path.replace("/" + AppDelegate.getHttpVersion(), "");
                    path = "/" + AppDelegate.getHttpVersion() + "/app/open" + mPath;
                }
            }
        }

        TreeMap<String, String> data = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                Type token = new TypeToken<TreeMap<String, String>>() {
                }.getType();

                // A parse failure is only printed, so data stays null and the request goes out
                // with no parameters from json.
                data = new Gson().fromJson(json, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HetParamsMerge paramsMerge = null;
        // An absolute URL is handed to the constructor, and anything else is set as a relative
        // path; a null path takes the second branch.
        if (path != null && path.startsWith("http")) {
            paramsMerge = new HetParamsMerge(path);
        } else {
            paramsMerge = new HetParamsMerge();
            paramsMerge.setPath(path);
        }
        if (data != null)
            paramsMerge.addMap(data);

        // Relative proxy calls always ask for HTTPS, the access token and a timestamp, so only
        // signing varies.
        paramsMerge.isHttps(true);
        paramsMerge.accessToken(true);
        paramsMerge.timeStamp(true);

        TreeMap<String, String> params = null;

        // method and needSign must not be null. Only "GET", in any case, selects a query-string
        // GET signed with signget; any other method, such as "PUT", becomes a form POST signed
        // with sign. A needSign of "1" turns signing on, and any other value leaves it off.
        if (method.equalsIgnoreCase("GET")) {
            paramsMerge.signget(needSign.equalsIgnoreCase(NEED_SIGN));
            params = paramsMerge.getParams();
            return apiService.relProxyGetHttp(path, params).compose(RxSchedulers.<ApiResult<Object>>io_main());
        } else {
            paramsMerge.sign(needSign.equalsIgnoreCase(NEED_SIGN));
            params = paramsMerge.getParams();
            return apiService.relProxyPostHttp(path, params).compose(RxSchedulers.<ApiResult<Object>>io_main());
        }
    }


    /**
     * 请求绝对路径代理http
     *
     * @param path
     * @param json
     * @param method
     * @return
     */
    public Observable<String> absProxyHttp(String path, String json, String method) {
        Logc.i("===>path" + path + ",json:" + json + ",method:" + method);
        TreeMap<String, String> data = null;
        HeTHttpApi hetHttpApi = new HeTHttpApi();
        Type token = new TypeToken<TreeMap<String, String>>() {
        }.getType();
        // Empty text and "{}" leave data null; a parse error is not caught here, unlike in
        // relProxyHttp.
        if (!TextUtils.isEmpty(json) && !json.equals("{}"))
            data = new Gson().fromJson(json, token);
        Type stringType = new TypeToken<String>() {
        }.getType();
        // A GET sends only the path, and the parsed map is passed along only for POST.
        if (method.equalsIgnoreCase("GET"))
            return hetHttpApi.getUrl(path, stringType);
        else
            return hetHttpApi.postUrl(path, data, stringType);

    }


    /**
     * 代理时刻数据路由层接口
     * 已有的请求协议封装
     *
     * @param host
     * @param path
     * @param paramJson
     */
    public Observable<String> proxyHttpWithHet(String host, String path, String paramJson) {
        Logc.i("===>host" + host + ",path:" + path + ",paramJson:" + paramJson);
        // Returns null rather than an Observable when paramJson is empty, is "{}" or parses to
        // null, so callers must check before subscribing.
        HeTHttpApi hetHttpApi = new HeTHttpApi();
        Type token = new TypeToken<H5HttpParamBean>() {
        }.getType();
        //无参数返回null
        if (TextUtils.isEmpty(paramJson) || paramJson.equals("{}"))
            return null;
        H5HttpParamBean data = new Gson().fromJson(paramJson, token);
        if (data == null)
            return null;
        Type stringType = new TypeToken<String>() {
        }.getType();

        HetParamsMerge paramsMerge = new HetParamsMerge(host);
        // Each flag in the bean is an int where 0 means off and any other value means on, so 2
        // also turns HTTPS on.
        paramsMerge.isHttps(data.getIsHttps() == 0 ? false : true)
                .timeStamp(data.getNeedTimeStamp() == 0 ? false : true)
                .accessToken(data.getNeedAccessToken() == 0 ? false : true)
                .needAppId(data.getNeedAppId() == 0 ? false : true)
                .setPath(path);

        //判断参数类型,有的需要是字符串类型,有的需要map类型.
        Object o = data.getData();
        // The bean's data may arrive as JSON text or, when Gson reads a nested object, as a Map;
        // either form is merged into the parameters, and other types are ignored.
        if (o != null && !TextUtils.isEmpty(o.toString()) && o != null) {
            if (isString(o)) {

                // JSON text is parsed a second time into a string map, and "{}" is skipped.
                if (!TextUtils.isEmpty(o.toString()) && !o.equals("{}")) {
                    TreeMap<String, String> dataMap;
                    Type mapType = new TypeToken<TreeMap<String, String>>() {
                    }.getType();
                    dataMap = new Gson().fromJson(o.toString(), mapType);
                    paramsMerge.addMap(dataMap);
                }
            } else if (o instanceof Map) {
                Map dataMap = (Map) o;
                TreeMap<String, String> params = new TreeMap<>();
                // The entries are copied into a TreeMap, so keys come out sorted, as in the other
                // parameter maps.
                params.putAll(dataMap);
                paramsMerge.addMap(params);
            }
        }

        // Only a method equal to "POST", in any case, sends a POST with sign. An empty, missing or
        // other value falls back to a GET with signget, and both go to the given host.
        if (!TextUtils.isEmpty(data.getMethod()) && data.getMethod().toUpperCase().equals("POST")) {
            paramsMerge.sign(data.getNeedSign() == 0 ? false : true);
            return hetHttpApi.post(host, path, paramsMerge.getParams(), stringType);
        } else {
            paramsMerge.signget(data.getNeedSign() == 0 ? false : true);
            return hetHttpApi.get(host, path, paramsMerge.getParams(), stringType);
        }
    }


    /**
     * True only for String instances; a null argument gives false.
     */
    private boolean isString(Object data) {
        if (data instanceof String) {
            return true;
        }
        return false;
    }


    /**
     * Native 代理http请求
     *
     * @param path
     * @param tempParams
     * @param getOrPost
     * @param needSign
     * @return
     */
    public Observable<ApiResult<Object>> relNativeProxyHttp(String path, TreeMap<String, String> tempParams, int getOrPost, int needSign) {
        Logc.i("===>path" + path + ",getOrPost:" + getOrPost + ",needSign:" + needSign + ",params:" + (tempParams == null ? null : tempParams.toString()));
        // Same open-platform path rewrite as in relProxyHttp.
        if (AppNetDelegate.IS_OPEN_PLATFORM) {
            String host = AppGlobalHost.getHost();
            if (host.contains("dp") || host.contains("50")) {
                if (!path.contains("/" + AppDelegate.getHttpVersion() + "/app/open")) {
                    String mPath = path.replace("/" + AppDelegate.getHttpVersion(), "");
                    path = "/" + AppDelegate.getHttpVersion() + "/app/open" + mPath;
                }
            }
        }
        // A getOrPost of 1 sends a GET and any other value a POST; a needSign of 1 signs and any
        // other value does not. Both branches sign with sign, not signget, and tempParams is
        // merged before the path and flags are set.
        if (getOrPost == 1) {
            return apiService.relProxyGetHttp(path, new HetParamsMerge().addMap(tempParams).setPath(path)
                    .isHttps(true)
                    .sign(needSign == 1 ? true : false)
                    .accessToken(true)
                    .timeStamp(true)
                    .getParams()).compose(RxSchedulers.<ApiResult<Object>>io_main());
        } else {
            return apiService.relProxyPostHttp(path, new HetParamsMerge().addMap(tempParams).setPath(path).
                    isHttps(true)
                    .sign(needSign == 1 ? true : false)
                    .accessToken(true)
                    .timeStamp(true)
                    .getParams()).compose(RxSchedulers.<ApiResult<Object>>io_main());
        }

    }

    /**
     * 获取设备信息(deviceid)
     *
     * @return
     */
    public Observable<DeviceBean> getDeviceInfo(String deviceid) {
        // The device is looked up by deviceId with fixed version and appType values; the request
        // is unsigned but carries the access token.
        String path = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceInfo";
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        TreeMap<String, String> map = hetParamsMerge.add("deviceId", deviceid).add("version", "1.1").add("appType", "1").setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        // Here _io_main unwraps the result: the service yields ApiResult<DeviceBean>, while this
        // method returns Observable<DeviceBean>.
        return apiService.getDeviceInfo(path, map).compose(RxSchedulers.<DeviceBean>_io_main());
    }


    public Observable<H5UserBean> getUser() {
        // Requests /{version}/user/get with no fields of its own, unsigned, with the access token
        // and a timestamp.
        String path = "/" + AppDelegate.getHttpVersion() + "/user/get";
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        TreeMap<String, String> map = hetParamsMerge.setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        // As in getDeviceInfo, _io_main turns the ApiResult into a plain H5UserBean stream.
        return apiService.getUserInfo(path, map).compose(RxSchedulers.<H5UserBean>_io_main());

    }


}
