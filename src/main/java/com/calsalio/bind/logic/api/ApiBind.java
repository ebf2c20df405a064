/*
 * Wraps the device-binding web calls as RxJava Observables through a lazily created singleton.
 * Some methods pass straight through to BindHttpApi. bind and isBind build their own parameter
 * sets with HetParamsMerge and call HeTHttpApi against the cloud host. The product and device-type
 * lookups fetch raw JSON text through the private get helper and parse it with a customised Gson.
 * Methods that map through data() unwrap the ApiResult envelope, so subscribers receive the
 * payload or an error, while the others hand the envelope back for the caller to inspect.
 */
package com.calsalio.bind.logic.api;

import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.bind.logic.bean.UserInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.util.Const;
import com.calsalio.bind.util.TimeUtils;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * The bind requests of the logic layer (results on the main thread). Most hand on to
 * BindHttpApi; those that take or give the logic beans are built here the same way. Calls that
 * return a bean, not an ApiResult, fail with ApiException on a non-zero code.
 */
public class ApiBind {
    /**
     * Double-checked lazy singleton; volatile so another thread never sees a half-built instance.
     */
    private static volatile ApiBind instance;
    /**
     * Reads the product beans, whose fields also hold Android objects (scan results, Bluetooth
     * devices) that never come from JSON: those fields are skipped.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Tests each field's declared type by package name. After parsing, skipped fields keep
            // their Java default, which is null for objects.
            return f.getDeclaredClass().getName().startsWith("android.");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No whole class is skipped, only the android-typed fields.
            return false;
        }
    }).create();

    public static ApiBind getInstance() {
        if (instance == null) {
            synchronized (ApiBind.class) {
                if (instance == null) {
                    instance = new ApiBind();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the device with the server: by product id, or by type, subtype and brand when the
     * product id is 0.
     */
    public Observable<BindSucessBean> bind(DeviceProductBean device) {
        HetParamsMerge merge = new HetParamsMerge();
        // For example, a bean with productId 0 sends bindType, type, subtype, brand and protocol
        // ids, while productId 42 sends productId, deviceId (empty when null) and version 1.1.
        // Both send timeZone and mac.
        if (device.getProductId() == 0) {
            merge.add("bindType", String.valueOf(device.getBindType()));
            merge.add("timeZone", TimeUtils.getTimeZoneDiff());
            merge.add("mac", device.getDeviceMacAddr());
            merge.add("deviceBrandId", String.valueOf(device.getBrandId()));
            merge.add("deviceSubtypeId", String.valueOf(device.getDeviceSubtypeId()));
            merge.add("deviceTypeId", String.valueOf(device.getDeviceTypeId()));
            merge.add("protocol", String.valueOf(device.getProtocolVersion()));
        } else {
            merge.add("productId", String.valueOf(device.getProductId()));
            merge.add("timeZone", TimeUtils.getTimeZoneDiff());
            merge.add("deviceId", device.getDeviceId() == null ? "" : device.getDeviceId());
            merge.add("mac", device.getDeviceMacAddr());
            merge.add("version", "1.1");
        }
        // The bind code is left out rather than sent empty when the bean holds none.
        if (device.getBindCode() != null) {
            merge.add("bindCode", device.getBindCode());
        }
        String url = Const.Path.BIND_PATH;
        Type type = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        // Unlike isBind and the GET helper, this request is signed, besides carrying the access
        // token and timestamp.
        Observable<ApiResult<BindSucessBean>> o = new HeTHttpApi().post(AppGlobalHost.getHost(), url,
                merge.setPath(url).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
        // data() turns a non-zero code into an ApiException error, so subscribers see only a
        // successful BindSucessBean.
        return o.map(ApiBind.<BindSucessBean>data());
    }

    /**
     * Bind by product id with a typed or scanned MAC or IMEI.
     */
    public Observable<ApiResult<BindSucessBean>> bindDevice(int productId, String mac, String imei) {
        // Passes the envelope through unmapped, so the caller reads code and msg itself.
        return BindHttpApi.getInstance().bind(productId, mac, imei);
    }

    /**
     * Where devices reach the server.
     */
    public Observable<ServerInfoBean> getBindConfig() {
        return BindHttpApi.getInstance().getBindConfig().map(ApiBind.<ServerInfoBean>data());
    }

    /**
     * Bound once code is 0 with a device.
     */
    public Observable<ApiResult<DeviceBean>> getBindStatus(String deviceId) {
        // Not unwrapped: a non-zero code arrives as a normal item, not as an error.
        return BindHttpApi.getInstance().getBindState(deviceId);
    }

    public Observable<ParamValueBean> getValueForKey(String name) {
        return BindHttpApi.getInstance().getValueForKey(name).map(ApiBind.<ParamValueBean>data());
    }

    /**
     * The host of the guide pages.
     */
    public Observable<ParamValueBean> getGuideHtmlFiveUrl() {
        return BindHttpApi.getInstance().getDevGuideUrl().map(ApiBind.<ParamValueBean>data());
    }

    public Observable<ApiResult<ParamValueBean>> getParamValue() {
        return BindHttpApi.getInstance().getParamValue();
    }

    public Observable<ApiResult> setBleVersion(DeviceProductBean device, String version, int versionType) {
        // The deviceId and brandId come from the bean; only the version and its type come from the
        // caller.
        return BindHttpApi.getInstance().setBleVersion(device.getDeviceId(), device.getBrandId(), version, versionType);
    }

    /**
     * 1 when the device is bound already.
     */
    public Observable<Integer> isBind(int productId, String mac) {
        String url = Const.Path.IS_BIND_V1_PATH;
        HetParamsMerge merge = new HetParamsMerge().add("productId", String.valueOf(productId));
        // An empty or null mac is left out, so the query asks by product id alone.
        if (!TextUtils.isEmpty(mac)) {
            merge.add("mac", mac);
        }
        Type type = new TypeToken<ApiResult<Integer>>() {
        }.getType();
        Observable<ApiResult<Integer>> o = new HeTHttpApi().get(AppGlobalHost.getHost(), url,
                merge.setPath(url).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
        return o.map(ApiBind.<Integer>data());
    }

    public Observable<UserInfoBean> getUserInfo() {
        return BindHttpApi.getInstance().getUserInfo().map(ApiBind.<UserInfoBean>data());
    }

    /**
     * Device types with their brands and products; dataVersion is that of the user's cached copy.
     */
    public Observable<DeviceAllDataBean> getDeviceAllData(String userId) {
        // DeviceAllDataBean.getData may give null, and that case sends "0".
        DeviceAllDataBean cached = DeviceAllDataBean.getData(userId);
        String url = Const.Path.DEVICETYPE_V1_PATH;
        Type type = new TypeToken<ApiResult<DeviceAllDataBean>>() {
        }.getType();
        Observable<ApiResult<DeviceAllDataBean>> o = get(url, new HetParamsMerge().add("appType", "1")
                .add("dataVersion", cached == null ? "0" : String.valueOf(cached.getDataVersion())), type);
        return o.map(ApiBind.<DeviceAllDataBean>data());
    }

    public Observable<List<DeviceHotProductBean>> getHotDeviceAllData() {
        String url = Const.Path.DEVICETYPE_HOT_V1_PATH;
        Type type = new TypeToken<ApiResult<List<DeviceHotProductBean>>>() {
        }.getType();
        // Reads through the private get, so Android-typed fields in the hot-product beans are
        // skipped as well.
        Observable<ApiResult<List<DeviceHotProductBean>>> o = get(url, new HetParamsMerge().add("appType", "1"), type);
        return o.map(ApiBind.<List<DeviceHotProductBean>>data());
    }

    public Observable<ApiResult<DeviceProductBean>> getProductByIdOrCode(String productId, String deviceCode) {
        HetParamsMerge merge = new HetParamsMerge();
        // Each selector is added only when non-empty, so with both empty the request carries
        // neither.
        if (!TextUtils.isEmpty(productId)) {
            merge.add("productId", productId);
        }
        if (!TextUtils.isEmpty(deviceCode)) {
            merge.add("deviceCode", deviceCode);
        }
        return getProduct(merge);
    }

    public Observable<ApiResult<DeviceProductBean>> getProductByBarCode(String barCode) {
        HetParamsMerge merge = new HetParamsMerge();
        if (!TextUtils.isEmpty(barCode)) {
            merge.add("barCode", barCode);
        }
        return getProduct(merge);
    }

    /**
     * data maps each MAC asked for to its product id.
     */
    public Observable<ApiResult<Map>> getProductIdByMac(String macs) {
        return BindHttpApi.getInstance().getProductIdByMac(macs);
    }

    public Observable<RouterBean> authDevice(String mac, String productId) {
        return BindHttpApi.getInstance().authDevice(mac, productId).map(ApiBind.<RouterBean>data());
    }

    private Observable<ApiResult<DeviceProductBean>> getProduct(HetParamsMerge merge) {
        String url = Const.Path.GET_BIND_PRODUCT_CODE_PATH;
        Type type = new TypeToken<ApiResult<DeviceProductBean>>() {
        }.getType();
        // Shares the GET path and Gson parsing with the device-type lookups, and returns the
        // envelope unwrapped.
        return get(url, merge, type);
    }

    /**
     * GET with access token and timestamp, the answer read with GSON.
     */
    private <T> Observable<T> get(String url, HetParamsMerge merge, final Type type) {
        // Asks the HTTP layer for plain text (String.class) so that parsing happens here with GSON
        // and its field exclusions. The request is unsigned but carries the access token and
        // timestamp.
        Observable<String> o = new HeTHttpApi().get(AppGlobalHost.getHost(), url,
                merge.setPath(url).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), String.class);
        return o.map(new Func1<String, T>() {
            @Override
            public T call(String json) {
                // A JSON syntax error thrown here reaches subscribers as onError through map.
                return GSON.fromJson(json, type);
            }
        });
    }

    /**
     * Shared unwrapping step. A null envelope becomes ApiException 1001 "empty response", and any
     * code but 0 becomes an ApiException with the server's code and msg. Code 0 yields data, which
     * may itself be null. For example, code 0 with a RouterBean gives that bean, while code 5
     * gives ApiException(5, msg).
     */
    private static <T> Func1<ApiResult<T>, T> data() {
        return new Func1<ApiResult<T>, T>() {
            @Override
            public T call(ApiResult<T> result) {
                if (result == null) {
                    throw new ApiException(1001, "empty response");
                }
                if (result.getCode() != 0) {
                    throw new ApiException(result.getCode(), result.getMsg());
                }
                return result.getData();
            }
        };
    }
}
