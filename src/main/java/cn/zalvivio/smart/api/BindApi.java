/*
 * Binds a device by posting a form through a lazily created singleton around a Retrofit
 * BindApiService. bindDevice collects the identifiers, a fixed appId and version, and the time
 * zone into HetParamsMerge. It then returns the service Observable composed with
 * RxSchedulers.io_main().
 */
package cn.zalvivio.smart.api;

import android.text.TextUtils;

import cn.zalvivio.smart.utils.TimeUtils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;

import java.util.Map;

import rx.Observable;

/**
 * 绑定设备
 */
public class BindApi {
    private static volatile BindApi instance;
    private BindApiService apiService;

    /**
     * The constructor is public, so new BindApi() creates a separate instance with its own service
     * proxy beside the one getInstance caches.
     */
    public BindApi() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(BindApiService.class);
    }

    public static BindApi getInstance() {
        if (instance == null) {
            synchronized (BindApi.class) {
                if (instance == null) {
                    instance = new BindApi();
                }
            }
        }
        return instance;
    }

    public Observable<ApiResult<DeviceBean>> bindDevice(int productId, String mac, String imei) {
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // TextUtils.isEmpty covers both null and "", so an absent mac or imei is left out of the
        // form rather than sent empty; both may be left out.
        if (!TextUtils.isEmpty(mac)) {
            paramsMerge.add("mac", mac);
        }
        if (!TextUtils.isEmpty(imei)) {
            paramsMerge.add("imei", imei);
        }
        paramsMerge.add("appId", "30689");
        paramsMerge.add("productId", String.valueOf(productId));
        paramsMerge.add("timeZone", String.valueOf(TimeUtils.getTimeZone()));
        paramsMerge.add("version", "1.1");

        Map<String, String> getParams = paramsMerge.setPath("/v1/device/bind")
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return apiService.bind("/v1/device/bind", getParams).compose(RxSchedulers.<ApiResult<DeviceBean>>io_main());
    }

}
