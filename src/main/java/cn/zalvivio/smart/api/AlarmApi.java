/*
 * Requests a device's alarm property definitions and a page of its alarm records through a lazily
 * created singleton around a Retrofit AlarmApiService. Each method builds its parameters with
 * HetParamsMerge and passes the same path string both to setPath and to the service call. It then
 * returns the service Observable composed with RxSchedulers.io_main().
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.PropertyBean;

import com.google.gson.JsonObject;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import java.util.List;

import rx.Observable;

/**
 * 告警
 */
public class AlarmApi {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance;
     * once the field is set, the first null check skips the lock.
     */
    private static volatile AlarmApi instance;
    private AlarmApiService apiService;

    private AlarmApi() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(AlarmApiService.class);
    }

    public static AlarmApi getInstance() {
        if (instance == null) {
            synchronized (AlarmApi.class) {
                if (instance == null) {
                    instance = new AlarmApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备所有的告警属性信息
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<List<PropertyBean>>> getPropertyList(String deviceId) {
        // The parameter map is filled when this method runs, not on subscription, so an Observable
        // kept and subscribed later reuses the same map.
        return apiService.getPropertyList("/v1/app/manage/common/errorProperty/getAllErrorProperty", new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", deviceId)
                .setPath("/v1/app/manage/common/errorProperty/getAllErrorProperty")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<List<PropertyBean>>>io_main());
    }

    /**
     * 获取告警数据列表
     * @param deviceId
     * @param pageIndex
     * @param pageRows
     * @return
     */
    public Observable<ApiResult<JsonObject>> getAlarmList(String deviceId, int pageIndex, int pageRows) {
        // pageIndex and pageRows go out as decimal strings, so 1 and 20 become "1" and "20". The
        // result stays a raw JsonObject, which the caller must parse.
        return apiService.getAlarmList("/v1/device/data/getAllErrorData", new HetParamsMerge()
                .add("appId", "30689")
                .add("deviceId", deviceId)
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/device/data/getAllErrorData")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<JsonObject>>io_main());
    }
}
