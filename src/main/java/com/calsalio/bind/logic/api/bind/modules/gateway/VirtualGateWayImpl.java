/*
 * Binding path for a virtual gateway that needs no real scan or pairing. Both scan and bind return
 * RxJava 1 Observables whose work runs only when subscribed, and it runs again for each
 * subscriber. startScan checks that the request carries an activity and a router with a non-empty
 * SSID, then emits the data member once. startBind hands the given product to the callback's
 * success method and then to the subscriber. The stop methods have nothing to cancel, and a
 * private helper queries the local server for gateway router details over HTTP.
 */
package com.calsalio.bind.logic.api.bind.modules.gateway;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.utils.CustomHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.BindFactory;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class VirtualGateWayImpl extends BindFactory<DeviceProductBean> {

    @Override
    public void stopBind() {

    }

    @Override
    public Observable<DeviceProductBean> startScan(final BindBean<DeviceProductBean> bean, final OnScanCallBack<DeviceProductBean> onScanCallBack) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                // Each check ends the stream with onError and returns, so only the first missing
                // piece is reported. The checks go from the outer bean inward, so each later
                // getter never runs on a null.
                if (bean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                    return;
                }
                if (bean.getActivity() == null) {
                    subscriber.onError(new Exception("BindBean.activity is null"));
                    return;
                }
                if (bean.getData() == null) {
                    subscriber.onError(new Exception("BindBean.data is null"));
                    return;
                }
                if (bean.getData().getRouter() == null) {
                    subscriber.onError(new Exception("indBean.data.router is null"));
                    return;
                }
                if (TextUtils.isEmpty(bean.getData().getRouter().getSsid())) {
                    subscriber.onError(new Exception("BindBean.data.router.ssid is null"));
                    return;
                }
                // onCompleted sits in finally, so it runs whether onNext returns or throws.
                try {
                    subscriber.onNext(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public void stopScan() {

    }

    @Override
    public Observable<DeviceProductBean> startBind(final DeviceProductBean bean, final OnBindCallBack<DeviceProductBean> onBindCallBack) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                if (bean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                    return;
                }
                // The callback is required because success is reported through it before the
                // subscriber receives the bean.
                if (onBindCallBack == null) {
                    subscriber.onError(new Exception("bindCallBack is null."));
                    return;
                }
                // Order is callback first, then onNext, then onCompleted, so callback listeners
                // see success before stream subscribers.
                onBindCallBack.onSucess(bean);
                subscriber.onNext(bean);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The address is built from the bind API's server info with fixed port 8888 and the app's HTTP
     * version in the path. flag=0 is the only query parameter.
     */
    private void requestHDLInfo() {
        ServerInfoBean server = HeTBindApi.getInstance().getBindApi().getServerBean();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("flag", "0");

        CustomHttpApi.doGet("http://" + server.getLocalServerIp() + ":8888", "/" + AppDelegate.getHttpVersion() + "/gateway/huawei/hdl", paramsMap)
                .subscribe(new Action1<ResponseBody>() {

                    @Override
                    public void call(ResponseBody responseBody) {

                        try {
                            // string() reads the whole body and can throw IOException, which is
                            // only printed here.
                            String responseStr = responseBody.string();
                            ApiResult<RouterBean> apiResult = GsonUtil.getInstance()
                                    .toObject(responseStr, new TypeToken<ApiResult<RouterBean>>() {
                                    }.getType());
                            // A code of 0 marks success, and the parsed RouterBean is fetched only
                            // in that case.
                            if (apiResult != null && apiResult.getCode() == 0) {
                                apiResult.getData();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request errors are logged and go no further.
                        Logc.i(throwable.toString());
                    }
                });


    }

}
