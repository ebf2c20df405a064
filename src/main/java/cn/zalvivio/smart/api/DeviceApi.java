/*
 * Wraps the device endpoints for location, custom configuration and generic configuration data
 * behind a lazily created singleton around a Retrofit DeviceService. Every method adds the fixed
 * appId and the deviceId, then builds parameters with HetParamsMerge using the same path string it
 * passes to the service. Each returns the service Observable composed with RxSchedulers.io_main().
 * The read methods map to GET requests and the two save methods to form-encoded POSTs, as declared
 * in DeviceService.
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.DeviceLocationInfoBean;
import cn.zalvivio.smart.model.shoebox.DeviceCustomConfigBean;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * 设备相关接口
 */
public class DeviceApi {
    private static volatile DeviceApi instance;
    /**
     * Named deviceService rather than apiService as in the sibling classes; it is assigned once,
     * in the private constructor.
     */
    private DeviceService deviceService;

    private DeviceApi() {
        deviceService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(DeviceService.class);
    }

    public static DeviceApi getInstance() {
        if (instance == null) {
            synchronized (DeviceApi.class) {
                if (instance == null) {
                    instance = new DeviceApi();
                }
            }
        }
        return instance;
    }

    /**
     * Location query; deviceId goes out as given, with no empty check.
     */
    public Observable<ApiResult<DeviceLocationInfoBean>> getLocation(String deviceId){
        return deviceService.getLocation("/v1/device/data/getLocation", new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", deviceId)
                .setPath("/v1/device/data/getLocation")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<DeviceLocationInfoBean>>io_main());
    }

    /**
     * pattern becomes its decimal string by concatenation. configList goes out exactly as passed,
     * so any serialization is the caller's job.
     */
    public Observable<ApiResult<String>> saveCustomConfig(String deviceId, int pattern, String configList) {
        return deviceService.saveCustomConfig("/v1/app/customization/smartShoebox/saveCustomConfig", new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", deviceId)
                .add("pattern", pattern + "")
                .add("configList", configList)
                .setPath("/v1/app/customization/smartShoebox/saveCustomConfig")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    public Observable<ApiResult<DeviceCustomConfigBean>> getCustomConfig(String deviceId) {
        return deviceService.getCustomConfig("/v1/app/customization/smartShoebox/getCustomConfig", new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", deviceId)
                .setPath("/v1/app/customization/smartShoebox/getCustomConfig")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<DeviceCustomConfigBean>>io_main());
    }

    /**
     * Returns the configuration as a raw String result, which the caller must parse.
     */
    public Observable<ApiResult<String>> getConfigData(String deviceId) {
        return deviceService.getConfigData("/v1/device/config/getConfigData", new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", deviceId)
                .setPath("/v1/device/config/getConfigData")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * One of the few calls with sign(true). json is sent as passed, and isSentDown becomes a
     * decimal string with no range check, so 1 gives "1".
     */
    public Observable<ApiResult<String>> setConfigurationData(String deviceId, String json, int isSentDown) {
        return deviceService.setConfigurationData("/v1/device/config/configurationData", new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", deviceId)
                .add("json", json)
                .add("isSentDown", isSentDown + "")
                .setPath("/v1/device/config/configurationData")
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }
}
