/*
 * Wraps the device-detail HTTP calls in Rx observables built on one Retrofit service. getApi keeps
 * a single instance and rebuilds it when the global host changes. Each call builds its parameters
 * through query or form and sends them. It then passes the ApiResult through data, which unwraps
 * the payload, runs the request on the io scheduler and delivers on the main thread.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.utils.DeviceBizConfigPath.DeviceControl;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设备详情接口：设备信息、改名/房间、解绑、解除分享、固件版本检查。
 * 结果在主线程；非 0 的 code 以 ApiException(code, msg) 交给 onError。
 */
public class DetailApi {
    /**
     * Each path is prefixed with the HTTP version read from AppDelegate when the class is
     * initialised.
     */
    static final String UPDATE = "/" + AppDelegate.getHttpVersion() + "/device/update";
    static final String UNBIND = "/" + AppDelegate.getHttpVersion() + "/device/unbind";
    static final String CHECK_VERSION = "/" + AppDelegate.getHttpVersion() + "/device/upgrade/check";
    static final String CONFIRM_UPDATE = "/" + AppDelegate.getHttpVersion() + "/device/upgrade/confirm";
    static final String UPDATE_PROGRESS = "/" + AppDelegate.getHttpVersion() + "/device/upgrade/getProgress";
    static final String CONFIRM_SUCCESS = "/" + AppDelegate.getHttpVersion() + "/device/upgrade/confirmSuccess";

    /**
     * Rebuilt by getApi whenever the global host differs from the one it was built with.
     */
    private static DetailApi instance;

    private final String host;
    private final DetailService service;

    private DetailApi(String host) {
        this.host = host;
        service = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(DetailService.class);
    }

    /** 服务器地址改变后重建 */
    public static DetailApi getApi() {
        String host = AppGlobalHost.getHost();
        // The host is read once per call and compared with the instance's; the check is repeated
        // under the class lock so that two threads seeing a change build only one replacement.
        if (instance == null || !instance.host.equals(host)) {
            synchronized (DetailApi.class) {
                if (instance == null || !instance.host.equals(host)) {
                    instance = new DetailApi(host);
                }
            }
        }
        return instance;
    }

    public Observable<DeviceBean> getDeviceInfo(String deviceId) {
        String path = DeviceControl.GETDEVICEINFO;
        return service.getDeviceInfo(path, query(path).add("deviceId", deviceId).getParams())
                .compose(DetailApi.<DeviceBean>data());
    }

    /** 改名；roomId 为空时不改房间 */
    public Observable<String> update(String deviceId, String deviceName, String roomId) {
        HetParamsMerge params = form(UPDATE).add("deviceId", deviceId).add("deviceName", deviceName);
        if (roomId != null && !roomId.isEmpty()) {
            params.add("roomId", roomId);
        }
        return service.post(UPDATE, params.getParams()).compose(DetailApi.<String>data());
    }

    /** 解除绑定（设备主人） */
    public Observable<String> unbind(String deviceId) {
        return service.post(UNBIND, form(UNBIND).add("deviceId", deviceId).getParams())
                .compose(DetailApi.<String>data());
    }

    /** 解除分享：userId 为空时解除自己的授权 */
    public Observable<String> unsharebind(String deviceId, String userId) {
        String path = DeviceControl.DEL;
        HetParamsMerge params = form(path).add("deviceId", deviceId);
        if (userId != null && !userId.isEmpty()) {
            params.add("userId", userId);
        }
        return service.post(path, params.getParams()).compose(DetailApi.<String>data());
    }

    /** 设备共享给的用户 */
    public Observable<List<DeviceAuthUserBean>> getDeviceAuthUser(String deviceId) {
        String path = DeviceControl.GETDEVICEAUTHUSER;
        return service.getDeviceAuthUser(path, query(path).add("deviceId", deviceId).getParams())
                .compose(DetailApi.<List<DeviceAuthUserBean>>data());
    }

    public Observable<FirmwareUpdateBean> checkFirewareVerion(String deviceId) {
        return service.checkFirewareVerion(CHECK_VERSION, query(CHECK_VERSION).add("deviceId", deviceId).getParams())
                .compose(DetailApi.<FirmwareUpdateBean>data());
    }

    /**
     * Query parameters: HTTPS, access token and timestamp, not signed.
     */
    static HetParamsMerge query(String path) {
        return new HetParamsMerge().setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true);
    }

    /**
     * Form parameters for the posts: the same as query, but signed.
     */
    static HetParamsMerge form(String path) {
        return new HetParamsMerge().setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true);
    }

    private static <T> Observable.Transformer<ApiResult<T>, T> data() {
        // subscribeOn(io) keeps the network call off the caller's thread; observeOn then moves
        // results and errors to the main thread.
        return observable -> observable
                .map(result -> {
                    // Throwing inside map ends the stream with that error, so onNext never runs
                    // for a failed result.
                    if (result.getCode() != 0) {
                        throw new ApiException(result.getCode(), result.getMsg());
                    }
                    return result.getData();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
