/*
 * Wraps the device HTTP endpoints as Rx Observables. Each public method picks a path, builds the
 * parameter map with HetParamsMerge, calls the matching DeviceApiService method and composes a
 * scheduler transformer. Going by the types, _io_main also unwraps ApiResult<T> into T, while
 * io_main keeps the ApiResult so the caller must check its code. GET queries are built unsigned by
 * query, and every POST and upload is signed by form. getApi keeps one instance per server host.
 */
package com.calsalio.device.logic.control;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.utils.DeviceBizConfigPath.DeviceControl;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;

/**
 * 设备控制接口：设备列表、控制/运行/故障数据、下发控制、协议、设备参数、设备信息、数据上传。
 * 结果都在主线程回调；返回 ApiResult 的接口把非 0 的 code 交给 onNext。
 */
public class DeviceApi {
    /** 离线下发（路径不在 DeviceBizConfigPath 中） */
    private static final String SETOFFLINECONFIG = "/" + AppDelegate.getHttpVersion() + "/device/config/setOffline";

    private static DeviceApi instance;

    private final String host;
    private final DeviceApiService service;

    private DeviceApi(String host) {
        this.host = host;
        service = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(DeviceApiService.class);
    }

    /** 服务器地址改变后重建 */
    public static DeviceApi getApi() {
        String host = AppGlobalHost.getHost();
        // Rebuilds when the current host differs from the one this instance was made for, so a
        // host switch takes effect on the next call. The repeat of the check inside the lock stops
        // two threads from both building.
        if (instance == null || !instance.host.equals(host)) {
            synchronized (DeviceApi.class) {
                if (instance == null || !instance.host.equals(host)) {
                    instance = new DeviceApi(host);
                }
            }
        }
        return instance;
    }

    /** 当前用户绑定（含被分享）的设备 */
    public Observable<List<DeviceBean>> getDeviceList() {
        // The service yields ApiResult<List<DeviceBean>>, and _io_main reduces it to the bare list
        // that the return type promises.
        return service.getDeviceList(DeviceControl.GETBIND, query(DeviceControl.GETBIND).getParams())
                .compose(RxSchedulers.<List<DeviceBean>>_io_main());
    }

    public Observable<ApiResult<Object>> getConfig(String deviceId) {
        return getData(DeviceControl.GETCONFIG, deviceId);
    }

    public Observable<ApiResult<Object>> getRun(String deviceId) {
        return getData(DeviceControl.GETRUN, deviceId);
    }

    public Observable<ApiResult<Object>> getErrorData(String deviceId) {
        return getData(DeviceControl.GETERRORDATA, deviceId);
    }

    public Observable<ApiResult<DeviceBean>> getDeviceInfo(String deviceId) {
        // Returns the ApiResult itself, so a non-zero code reaches onNext rather than onError.
        return service.getDeviceInfo(DeviceControl.GETDEVICEINFO, query(DeviceControl.GETDEVICEINFO).add("deviceId", deviceId).getParams())
                .compose(RxSchedulers.<ApiResult<DeviceBean>>io_main());
    }

    /**
     * 产品的协议列表 json（data 原文）；protocolDate 为本地缓存的协议修改时间
     */
    public Observable<String> getProtocolListByProductId(String productId, String protocolDate, int type) {
        String path = DeviceControl.GETPROTOCOLLISTBYPRODUCTID;
        // The service hands back data as a JsonElement, and the map below turns it back into JSON
        // text, or null when data is absent or JSON null. A null protocolDate is sent as an empty
        // string.
        return service.getJson(path, query(path)
                .add("productId", productId)
                .add("protocolDate", protocolDate == null ? "" : protocolDate)
                .add("type", String.valueOf(type))
                .getParams())
                .compose(RxSchedulers.<JsonElement>_io_main())
                .map(json -> json == null || json.isJsonNull() ? null : json.toString());
    }

    /** 产品的功能配置，value 为 DeviceConfigBean 的 json */
    public Observable<DigitalBean> getDeviceConfig(String productId) {
        String path = DeviceControl.GET_DIGITAL_PATH;
        // The product id goes in the "name" parameter, and the server's value string comes back
        // inside DigitalBean.
        return service.getParamValue(path, query(path).add("name", productId).getParams())
                .compose(RxSchedulers.<DigitalBean>_io_main());
    }

    /** 下发控制数据（source 为来源，app 用 "4"） */
    public Observable<ApiResult<String>> setConfig(String deviceId, String source, String json) {
        String path = DeviceControl.SETCONFIG;
        // This is a signed form POST, and the caller gets the ApiResult and must test its code, as
        // DeviceControlDelegate.sendToServer does.
        return post(path, form(path).add("deviceId", deviceId).add("source", source).add("json", json));
    }

    /** 离线下发：设备上线后再下发 */
    public Observable<ApiResult<String>> setOfflineConfig(String deviceId, String source, String json) {
        // Uses the same fields as setConfig but posts to the offline path, which is defined only
        // in this class.
        String path = SETOFFLINECONFIG;
        return post(path, form(path).add("deviceId", deviceId).add("source", source).add("json", json));
    }

    public Observable<ApiResult<String>> setOfflineConfig(String deviceId, String source, String configJson, String json) {
        // Sends configJson as a separate form field next to json.
        String path = SETOFFLINECONFIG;
        return post(path, form(path).add("deviceId", deviceId).add("source", source)
                .add("configJson", configJson).add("json", json));
    }

    /** 上传设备（蓝牙）数据 */
    public Observable<ApiResult<String>> uploadBleData(String deviceId, byte[] data, int dataType) {
        String path = DeviceControl.UPLOADBLEDATA;
        List<MultipartBody.Part> parts = new ArrayList<>();
        // The signed, token-bearing parameters become plain form parts of the multipart body, so
        // they travel in the body next to the file.
        for (Map.Entry<String, String> e : form(path).add("deviceId", deviceId)
                .add("dataType", String.valueOf(dataType)).getParams().entrySet()) {
            parts.add(MultipartBody.Part.createFormData(e.getKey(), e.getValue()));
        }
        // The payload is a file part named deviceId plus ".bin". Null data is sent as zero bytes.
        parts.add(MultipartBody.Part.createFormData("file", deviceId + ".bin",
                RequestBody.create(MediaType.parse("application/octet-stream"), data == null ? new byte[0] : data)));
        return service.upload(path, parts).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    private Observable<ApiResult<Object>> getData(String path, String deviceId) {
        // Shared by getConfig, getRun and getErrorData, which differ only in path.
        return service.getData(path, query(path).add("deviceId", deviceId).getParams())
                .compose(RxSchedulers.<ApiResult<Object>>io_main());
    }

    private Observable<ApiResult<String>> post(String path, HetParamsMerge params) {
        return service.post(path, params.getParams()).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    private static HetParamsMerge query(String path) {
        // Builds query parameters with HTTPS, access token and timestamp but no signature.
        return new HetParamsMerge().setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true);
    }

    private static HetParamsMerge form(String path) {
        // Differs from query only by sign(true).
        return new HetParamsMerge().setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true);
    }
}
