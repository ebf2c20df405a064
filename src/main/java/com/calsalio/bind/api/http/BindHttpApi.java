/*
 * Builds every bind-related HTTP request as an RxJava Observable against the AppGlobalHost host
 * and never subscribes, except in getDeviceType. Each method fills a HetParamsMerge with query
 * values, sets the path, turns on HTTPS, sign, access-token and timestamp flags, and passes a Gson
 * TypeToken so the response is parsed into the matching ApiResult type. Bind and router-auth calls
 * are POSTs with signing on; lookups are GETs with signing off. getDeviceType chains two requests:
 * user info first, then the hot device list keyed by the returned user id.
 */
package com.calsalio.bind.api.http;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.bind.logic.bean.UserInfoBean;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.util.Const;
import com.calsalio.bind.util.TimeUtils;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ServerInfoBean;

import java.lang.reflect.Type;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class BindHttpApi {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BindHttpApi instance;


    private BindHttpApi() {
    }


    /**
     * The lock is taken only while the instance is still null, so later calls return the shared
     * object without synchronizing.
     */
    public static BindHttpApi getInstance() {
        if (instance == null) {
            synchronized (BindHttpApi.class) {
                if (instance == null) {
                    instance = new BindHttpApi();
                }
            }
        }
        return instance;
    }


    /**
     * 路由器绑定到设备
     *
     * @param mac
     * @param productId
     * @return
     */

    public Observable<ApiResult<RouterBean>> authDevice(String mac, String productId) {
        // POSTs mac and productId to the router-authorization path; an empty or null value leaves
        // that key out entirely.
        String url = Const.Path.GET_AUTHDEVICE_PATH;
        HetParamsMerge merge = new HetParamsMerge();
        if (!TextUtils.isEmpty(mac)) {
            merge.add("mac", mac);
        }
        if (!TextUtils.isEmpty(productId)) {
            merge.add("productId", productId);
        }
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<RouterBean>>() {
        }.getType();
        // The flags are set after every parameter is added, so getParams sees the complete set.
        return api.post(AppGlobalHost.getHost(), url, merge.setPath(url)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }


    /**
     * 绑定设备
     * productId为0时按bindType/品牌/类型参数绑定，否则按productId绑定
     *
     * @param devProductBean
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(DevProductBean devProductBean) {
        HetParamsMerge merge = new HetParamsMerge();

        // A productId of 0 selects the mac-mode parameter set (bindType, brand, type, subtype,
        // protocol). Any other value sends productId, deviceId and version 1.1 instead. Both
        // branches send timeZone and mac.
        int productId = devProductBean.getProductId();
        if (productId == 0) {
            int bindType = devProductBean.getBindType();
            merge.add("bindType", String.valueOf(bindType));
            merge.add("timeZone", TimeUtils.getTimeZoneDiff());
            merge.add("mac", devProductBean.getDeviceMacAddr());
            merge.add("deviceBrandId", String.valueOf(devProductBean.getBrandId()));
            merge.add("deviceSubtypeId", String.valueOf(devProductBean.getDeviceSubtypeId()));
            merge.add("deviceTypeId", String.valueOf(devProductBean.getDeviceTypeId()));
            merge.add("protocol", String.valueOf(devProductBean.getProtocolVersion()));
            // Only null is checked here, so an empty bindCode is still sent; the mac-mode overload
            // below skips empty codes as well.
            if (devProductBean.getBindCode() != null) {
                merge.add("bindCode", devProductBean.getBindCode());
            }

        } else {

            merge.add("productId", String.valueOf(devProductBean.getProductId()));
            merge.add("timeZone", TimeUtils.getTimeZoneDiff());
            String deviceId = devProductBean.getDeviceId();
            // A missing deviceId is sent as an empty string, so the deviceId key is always present
            // in this branch.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            }
            merge.add("deviceId", deviceId);
            merge.add("mac", devProductBean.getDeviceMacAddr());
            merge.add("version", "1.1");
            if (devProductBean.getBindCode() != null) {
                merge.add("bindCode", devProductBean.getBindCode());
            }

        }
        String url = Const.Path.BIND_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        return api.post(AppGlobalHost.getHost(), url, merge.setPath(url)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }

    /**
     * 通过绑定码绑定设备
     *
     * @param productId
     * @param mac
     * @param bindCode
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bindForBindCode(String productId, String mac, String bindCode) {
        // Every argument is added as given, with no empty checks, alongside version 1.1 and the
        // current timezone offset.
        HetParamsMerge merge = new HetParamsMerge();
        merge.add("productId", productId);
        merge.add("timeZone", TimeUtils.getTimeZoneDiff());
        merge.add("mac", mac);
        merge.add("version", "1.1");
        merge.add("bindCode", bindCode);
        String url = Const.Path.BIND_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        return api.post(AppGlobalHost.getHost(), url, merge.setPath(url)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }

    /**
     * 绑定设备
     *
     * @param productId
     * @param mac
     * @param imei
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(int productId, String mac, String imei) {
        String url = Const.Path.BIND_PATH;
        HetParamsMerge merge = new HetParamsMerge();
        // mac and imei are optional and are added first. productId, version 1.1 and timeZone are
        // then always appended in the post call.
        if (!TextUtils.isEmpty(mac)) {
            merge.add("mac", mac);
        }
        if (!TextUtils.isEmpty(imei)) {
            merge.add("imei", imei);
        }
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        return api.post(AppGlobalHost.getHost(), url,
                merge.add("productId", String.valueOf(productId))
                        .add("version", "1.1")
                        .add("timeZone", TimeUtils.getTimeZoneDiff())
                        .setPath(url)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams(), type);
    }


    /**
     * 绑定接口 device id模式
     *
     * @param mac
     * @param productId
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(String mac, String productId, String deviceId) {
        String url = Const.Path.BIND_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        // Device-id mode sends mac, productId, deviceId and version 1.1 but no timeZone, unlike
        // the other bind requests.
        return api.post(AppGlobalHost.getHost(), url,
                new HetParamsMerge().add("mac", mac)
                        .add("productId", productId)
                        .add("deviceId", deviceId)
                        .add("version", "1.1")
                        .setPath(url)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams(), type);
    }

    /**
     * 绑定接口 mac id模式
     *
     * @param bindType
     * @param mac
     * @param brandId
     * @param typeId
     * @param subtypeId
     * @param protocolVersion
     * @param bindCode
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(int bindType, String mac, int brandId, int typeId, int subtypeId, int protocolVersion, String bindCode) {
        String url = Const.Path.BIND_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        HetParamsMerge merge = new HetParamsMerge();
        merge.add("bindType", String.valueOf(bindType));
        merge.add("timeZone", TimeUtils.getTimeZoneDiff());
        merge.add("mac", mac);
        merge.add("deviceBrandId", String.valueOf(brandId));
        merge.add("deviceSubtypeId", String.valueOf(subtypeId));
        merge.add("deviceTypeId", String.valueOf(typeId));
        merge.add("protocol", String.valueOf(protocolVersion));
        // bindCode is skipped when null or empty; every other mac-mode field is always sent, with
        // numbers converted by String.valueOf.
        if (!TextUtils.isEmpty(bindCode)) {
            merge.add("bindCode", bindCode);
        }
        return api.post(AppGlobalHost.getHost(), url,
                merge.setPath(url)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams(), type);
    }

    /**
     * 绑定设备
     *
     * @param productId
     * @param mac
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(String productId, String mac) {
        String url = Const.Path.BIND_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        // Product-id mode with no deviceId: sends mac, productId, version 1.1 and timeZone.
        return api.post(AppGlobalHost.getHost(), url,
                new HetParamsMerge().add("mac", mac)
                        .add("productId", productId)
                        .add("version", "1.1")
                        .add("timeZone", TimeUtils.getTimeZoneDiff())
                        .setPath(url)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams(), type);
    }

    public Observable<ApiResult<BindSucessBean>> bindForCLink(String productId, String deviceIdentifier,String deviceParam) {
        String url =Const.Path.BIND_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<BindSucessBean>>() {
        }.getType();
        // This is the only bind request that sends version 1.2, and it identifies the device
        // through deviceIdentifier and deviceParam rather than mac.
        return api.post(AppGlobalHost.getHost(), url,
                new HetParamsMerge().add("deviceIdentifier", deviceIdentifier)
                        .add("deviceParam", deviceParam)
                        .add("productId", productId)
                        .add("version", "1.2")
                        .add("timeZone", TimeUtils.getTimeZoneDiff())
                        .setPath(url)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams(), type);
    }




    /**
     * 获取设备绑定配置
     */
    public Observable<ApiResult<ServerInfoBean>> getBindConfig() {
        String url = Const.Path.GET_BIND_CONFIG_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<ServerInfoBean>>() {
        }.getType();
        // A GET with no parameters of its own, only the path and the token and timestamp flags.
        return api.get(AppGlobalHost.getHost(), url,
                new HetParamsMerge().setPath(url)
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams(), type);
    }


    /**
     * 通过mac查询产品ID
     */
    public Observable<ApiResult<Map>> getProductIdByMac(String deviceMacs) {
        String url = Const.Path.GET_GETPRODUCTIDBYMAC_PATH;
        HetParamsMerge merge = new HetParamsMerge();
        // When the macs string is empty, the request carries no macs parameter.
        if (!TextUtils.isEmpty(deviceMacs)) {
            merge.add("macs", deviceMacs);
        }
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<Map>>() {
        }.getType();
        return api.get(AppGlobalHost.getHost(), url, merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }


    /**
     * Same path and flags as getValueForKey, but the name value is a fixed literal and the
     * returned Observable uses the raw ApiResult type.
     */
    public Observable<ApiResult> getTest(String key) {
        String url = Const.Path.GET_BIND_HTML5_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<ParamValueBean>>() {
        }.getType();
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .add("name", "%%")
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }

    /**
     * 通过StringName 获取String 的value
     */
    public Observable<ApiResult<ParamValueBean>> getValueForKey(String key) {
        String url = Const.Path.GET_BIND_HTML5_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<ParamValueBean>>() {
        }.getType();
        // The key is sent as the name parameter with no empty check.
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .add("name", key)
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }

    /**
     * 同步版本到云端
     */

    public Observable<ApiResult> setBleVersion(DevProductBean devProductBean, String bleVersion, int version) {
        String url = Const.Path.SET_BLE_VERSION_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<ParamValueBean>>() {
        }.getType();
        // Sends the raw version string as extVersion and its integer form as mainVersion. For
        // example, "V1.2.3" becomes mainVersion "123". versionType is the int argument as text.
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .add("deviceId", devProductBean.getDeviceId())
                .add("extVersion", bleVersion)
                .add("mainVersion", parseVersionFromString(bleVersion))
                .add("versionType", String.valueOf(version))
                .add("deviceBrandId", String.valueOf(devProductBean.getBrandId()))
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }


    public Observable<ApiResult> setBleVersion(String deviceId, int brandId, String bleVersion, int version) {
        String url = Const.Path.SET_BLE_VERSION_PATH;
        HeTHttpApi api = new HeTHttpApi();
        // Unlike the bean overload, the response type token here is the raw ApiResult.
        Type type = new TypeToken<ApiResult>() {
        }.getType();
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("extVersion", bleVersion)
                .add("mainVersion", parseVersionFromString(bleVersion))
                .add("versionType", String.valueOf(version))
                .add("deviceBrandId", String.valueOf(brandId))
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }


    /**
     * Turns a dotted version string into an integer string. Example: "V1.02.03" is cut to "V1.02."
     * and then stripped to "102", so the result is "102". Example: "0.1.2" becomes "012", which
     * parses to 12 and returns "12".
     */
    private String parseVersionFromString(String bleVersion) {
        try {

            // Only the first six characters are kept, so later version segments are dropped before
            // parsing.
            if (bleVersion.length() > 6) {
                bleVersion = bleVersion.substring(0, 6);
            }
            // Removes every dot and every uppercase V; other letters stay and make the parse fail.
            String realS = bleVersion.replaceAll("\\.", "").replace("V", "");

            int data = Integer.parseInt(realS);
            return String.valueOf(data);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            return String.valueOf(0);
        }
        return String.valueOf(0);
    }


    /**
     * 查询服务端配置
     */
    public Observable<ApiResult<ParamValueBean>> getParamValue() {
        String url = Const.Path.GET_BIND_HTML5_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<ParamValueBean>>() {
        }.getType();
        // The access-token flag is off here, unlike the other lookups, and the name is fixed to
        // html5.
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .add("name", "html5")
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams(), type);
    }

    /**
     * 功能说明：通过扫描，获取到条码，或者图片解析出条码后，调此接口得到设备信息
     * 请求方式：GET
     */
    public Observable<ApiResult<DevProductBean>> getProductByBarCode(String barCode) {
        String url = Const.Path.GET_BIND_PRODUCT_CODE_PATH;
        HetParamsMerge merge = new HetParamsMerge();
        // Without a barcode, the request goes out with only the standard flags.
        if (!TextUtils.isEmpty(barCode)) {
            merge.add("barCode", barCode);
        }
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<DevProductBean>>() {
        }.getType();
        return api.get(AppGlobalHost.getHost(), url, merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }

    /**
     * 通过标识ID查询产品信息：deviceCode
     * 通过产品ID查询产品信息和设备信息：productId
     * 可只填productId or deviceCode中的一个即可
     */
    public Observable<ApiResult<DevProductBean>> getProductByIdOrCode(String productId, String deviceCode) {
        String url = Const.Path.GET_BIND_PRODUCT_CODE_PATH;
        HetParamsMerge merge = new HetParamsMerge();
        // Either value may be empty and is then left out; this uses the same path as the barcode
        // lookup.
        if (!TextUtils.isEmpty(productId)) {
            merge.add("productId", productId);
        }
        if (!TextUtils.isEmpty(deviceCode)) {
            merge.add("deviceCode", deviceCode);
        }
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<DevProductBean>>() {
        }.getType();
        return api.get(AppGlobalHost.getHost(), url, merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }

    public Observable<ApiResult<DeviceBean>> getBindState(String deviceId) {
        String url = Const.Path.GET_BIND_STATE_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<DeviceBean>>() {
        }.getType();
        // Sends deviceId as given together with version 1.1.
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("version", "1.1")
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }

    public Observable<ApiResult<ParamValueBean>> getDevGuideUrl() {
        String url = Const.Path.GET_BIND_HTML5_PATH;
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<ParamValueBean>>() {
        }.getType();
        // Builds exactly the same request as getParamValue.
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .add("name", "html5")
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams(), type);
    }

    /**
     * 获取本地缓存的DataVersion，无缓存时为"0"
     */
    private String getDataVersion(String userId) {
        // Reads the cached DevAllBean for the user; with nothing cached it returns "0", which the
        // list requests send as dataVersion.
        DevAllBean bean = DevAllBean.getData(userId);
        return bean == null ? "0" : String.valueOf(bean.getDataVersion());
    }


    public Observable<ApiResult<UserInfoBean>> getUserInfo() {
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<UserInfoBean>>() {
        }.getType();
        final String url = Const.Path.USER_INFO;
        // Needs only the access token; getDeviceType uses the user id from this response.
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);
    }


    public Observable<ApiResult<DevAllBean>> getDeviceList(String userId) {
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<DevAllBean>>() {
        }.getType();
        final String url = Const.Path.DEVICETYPE_PATH;
        // Sends appType 1 and the cached dataVersion for the given user to the device-type path.
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge()
                .add("appType", "1")
                .add("dataVersion", getDataVersion(userId))
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);

    }

    public Observable<ApiResult<DevAllBean>> getDeviceListByHot(String userId) {
        HeTHttpApi api = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<DevAllBean>>() {
        }.getType();
        final String url = Const.Path.DEVICETYPE_HOT_PATH;
        // Same parameters as getDeviceList, sent to the hot device-type path.
        return api.get(AppGlobalHost.getHost(), url, new HetParamsMerge().add("appType", "1")
                .add("dataVersion", getDataVersion(userId))
                .setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), type);

    }

    /**
     * Runs getUserInfo, then getDeviceListByHot with the returned user id, and delivers exactly
     * one outcome to the callback on each path. callback must be non-null, because every branch
     * calls it.
     */
    public void getDeviceType(final Action1<ApiResult<DevAllBean>> callback) {
        getUserInfo().subscribe(new Action1<ApiResult<UserInfoBean>>() {
            @Override
            public void call(ApiResult<UserInfoBean> response) {
                // A null user-info response is passed on as a null result.
                if (response == null) {
                    callback.call(null);
                    return;
                }
                // A non-zero code is copied into a new, data-less ApiResult with the same code and
                // message.
                if (response.getCode() != 0) {
                    ApiResult result = new ApiResult();
                    result.setCode(response.getCode());
                    result.setMsg(response.getMsg());
                    callback.call(result);
                } else {
                    UserInfoBean dataResult = response.getData();
                    // Code 0 with no user data also yields a data-less result, carrying code 0.
                    if (dataResult == null) {
                        ApiResult result = new ApiResult();
                        result.setCode(response.getCode());
                        result.setMsg(response.getMsg());
                        callback.call(result);
                    } else {
                        // The second request starts only after a successful user lookup; its
                        // responses are normalized the same way.
                        getDeviceListByHot(dataResult.getUserId()).subscribe(new Action1<ApiResult<DevAllBean>>() {
                            @Override
                            public void call(ApiResult<DevAllBean> response) {
                                if (response == null) {
                                    callback.call(null);
                                    return;
                                }
                                if (response.getCode() != 0) {
                                    ApiResult result = new ApiResult();
                                    result.setCode(response.getCode());
                                    result.setMsg(response.getMsg());
                                    callback.call(result);
                                } else
                                    callback.call(response);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A transport error becomes code -1 carrying the throwable's
                                // message.
                                ApiResult error = new ApiResult();
                                error.setCode(-1);
                                error.setMsg(throwable.getMessage());
                                callback.call(error);
                            }
                        });

                    }

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failure of the first request is reported in the same -1 form, and the device
                // list is never requested.
                ApiResult error = new ApiResult();
                error.setCode(-1);
                error.setMsg(throwable.getMessage());
                callback.call(error);
            }
        });
    }




}
