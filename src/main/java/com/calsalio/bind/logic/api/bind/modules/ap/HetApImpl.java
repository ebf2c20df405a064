/*
 * Offers AP-mode discovery and binding as RxJava Observables on top of UdpBindFactory's UDP
 * session. startScan validates the BindBean, starts the UDP service, builds an ApConnUtil linked
 * back to this factory, registers the SSID-receipt listener, generates a random bind code and
 * scans, then emits the product data once. Scan results and failures go to the scan callback, cast
 * to IDeviceDiscover. startBind must follow a successful startScan, because it reuses that
 * ApConnUtil to bind with the router credentials. On completion, the bind code and AP module type
 * are set on the product and passed to the bind callback's onSucess.
 */
package com.calsalio.bind.logic.api.bind.modules.ap;

import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.UdpBindFactory;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.ApConnUtil;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.Hashtable;

import rx.Observable;
import rx.Subscriber;

public class HetApImpl extends UdpBindFactory<DeviceProductBean> {

    protected ApConnUtil apTool;
    private String randomString = null;
    /**
     * Devices found in the current scan, keyed by upper-cased MAC; startScan clears it before
     * scanning.
     */
    private Hashtable<String, DeviceProductBean> discoverHashtable = new Hashtable<>();
    private IDeviceDiscover<DeviceProductBean> onDiscovercallback;
    /**
     * Set only by startBind; apCallBack.onComplete dereferences it without a check.
     */
    private OnBindCallBack<DeviceProductBean> onBindCallBack;

    /**
     * Matching UDP discoveries from UdpBindFactory are not acted on here; discovery results arrive
     * from ApConnUtil through apCallBack instead.
     */
    @Override
    public void onFindDevice(DeviceProductBean deviceProductBean) {

    }

    /**
     * Receives ApConnUtil events. Scan results are merged by upper-cased MAC and the whole set is
     * re-sent on every result, so the listener always sees every device found so far.
     */
    private ApCallBack<DeviceProductBean> apCallBack = new ApCallBack<DeviceProductBean>() {

        @Override
        public void onConnecting(MessgeModel message) {
        }

        @Override
        public void onScanResult(DeviceProductBean data) {
            if (data == null || TextUtils.isEmpty(data.getDeviceMacAddr())) return;
            discoverHashtable.put(data.getDeviceMacAddr().toUpperCase(), data);
            if (discoverHashtable != null && discoverHashtable.size() > 0) {
                DeviceProductBean[] devices = new DeviceProductBean[discoverHashtable.size()];
                discoverHashtable.values().toArray(devices);

                if (devices.length > 0 && onDiscovercallback != null) {
                    Logc.e("[" + Thread.currentThread().getName() + "] HeTApModuleImpl.notifyDevice:" + discoverHashtable.toString());
                    onDiscovercallback.onDiscover(devices);
                } else {
                    notifyScanFailed(new Exception("Ap devices.length <= 0 or onDiscovercallback is null"));
                }
            }
        }

        @Override
        public void onFailed(String m) {
            Logc.e("======HeTApModuleImpl  onFailed " + m);
            notifyScanFailed(new Exception(m));
        }

        @Override
        public void onComplete() {
            // Writes the code generated in startScan onto the shared data before reporting
            // success. onBindCallBack must already have been set by startBind, or this throws
            // NullPointerException.
            if (randomString != null) {
                data.setBindCode(randomString);
            }
            Logc.i("uu =====HeTApModuleImpl=onComplete " + randomString);
            data.setModuleType(ModuleType.AP);
            onBindCallBack.onSucess(data);
        }


    };

    /**
     * Registered on the UDP session in startScan. It forwards each SSID-receipt packet to
     * ApConnUtil and copies the packet's MAC onto data; packets that arrive before apTool exists
     * are ignored.
     */
    private OnDeviceRecvSsidListener onDeviceRecvSsidListener = new OnDeviceRecvSsidListener<UdpDeviceDataBean>() {
        @Override
        public void onResult(UdpDeviceDataBean udpDeviceDataBean) {
            if (apTool != null) {
                apTool.recv8200(udpDeviceDataBean);
                if (data != null) {
                    data.setDeviceMacAddr(udpDeviceDataBean.getDeviceMac());
                }
            }
        }
    };

    @Override
    public Observable<DeviceProductBean> startScan(final BindBean<DeviceProductBean> bindBean, final OnScanCallBack<DeviceProductBean> onScanCallBack) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                // Checks run in order and stop at the first failure. Each failure emits onError
                // and returns before the try block, so no onCompleted follows it.
                if (bindBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                    return;
                }
                if (bindBean.getActivity() == null) {
                    subscriber.onError(new Exception("BindBean.activity is null"));
                    return;
                }
                if (bindBean.getData() == null) {
                    subscriber.onError(new Exception("BindBean.data is null"));
                    return;
                }
                if (bindBean.getData().getRouter() == null) {
                    subscriber.onError(new Exception("indBean.data.router is null"));
                    return;
                }
                if (TextUtils.isEmpty(bindBean.getData().getRouter().getSsid())) {
                    subscriber.onError(new Exception("BindBean.data.router.ssid is null"));
                    return;
                }
                try {
                    // If the UDP service fails to start, nothing else is set up and the exception
                    // reaches onError through the catch.
                    startUdpService();

                    // onScanCallBack must also implement IDeviceDiscover, or the cast throws
                    // ClassCastException, which the catch turns into onError; a null callback
                    // passes the cast and disables notifications.
                    onDiscovercallback = (IDeviceDiscover) onScanCallBack;
                    //初始化参数
                    data = bindBean.getData();
                    apTool = new ApConnUtil(bindBean.getActivity());
                    apTool.setUdpBindFactory(HetApImpl.this);
                    HetApImpl.this.setOnDeviceRecvSsidListener(onDeviceRecvSsidListener);

                    String filter = data.getRadioCastName();
                    if (filter != null) {
                        apTool.setFilter(filter);
                    }
                    apTool.setDevice(data);
                    apTool.setApCallBack(apCallBack);
                    // Always true at this point, since the validation above rejects a null router.
                    if (bindBean.getData().getRouter() != null) {
                        apTool.setMainSsisPassword(bindBean.getData().getRouter().getPass());
                        apTool.setmRouterSsid(bindBean.getData().getRouter().getSsid());
                    }

                    apTool.init();

                    // The code is handed to ApConnUtil after init and before scan, so that the
                    // scan runs with it.
                    randomString = Utils.getEightRandomString();
                    Logc.e("===生成绑定随机码：" + randomString);
                    apTool.setRandom(randomString);
                    discoverHashtable.clear();
                    apTool.scan();
                    if (onDiscovercallback != null) {
                        onDiscovercallback.onStartScan();
                    }

                    // Emitted as soon as scanning starts; discovered devices arrive later through
                    // onDiscovercallback.
                    subscriber.onNext(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    // finally runs on both the success and the error path, so onCompleted is also
                    // called after onError.
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Observable<DeviceProductBean> startBind(final DeviceProductBean bindBean, final OnBindCallBack<DeviceProductBean> onBindCallBack) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                // Checks run in order; a failure emits onError and returns without onCompleted.
                if (bindBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                    return;
                }
                if (onBindCallBack == null) {
                    subscriber.onError(new Exception("bindCallBack is null."));
                    return;
                }

                // Stored before binding so that apCallBack.onComplete can deliver the success.
                HetApImpl.this.onBindCallBack = onBindCallBack;

                if (bindBean != null && bindBean.getRouter() != null && !TextUtils.isEmpty(bindBean.getRouter().getSsid())) {
                    // apTool comes from startScan, so calling startBind first fails with a
                    // NullPointerException.
                    apTool.setmRouterSsid(bindBean.getRouter().getSsid());
                    apTool.setMainSsisPassword(bindBean.getRouter().getPass());
                }
                apTool.bind(bindBean.getApSsid(), bindBean.getApPassword());

                // Emits as soon as the bind has been started; actual success is reported later
                // through onBindCallBack.onSucess.
                subscriber.onNext(bindBean);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 停止扫描设备
     */
    @Override
    public void stopScan() {
        if (apTool != null) {
            apTool.stopScan();
        }
    }

    /**
     * 停止绑定设备
     */
    @Override
    public void stopBind() {
        System.out.println("uu HeTApModuleImpl.release");
        // Releases only ApConnUtil; the UDP session started in startScan is not stopped by this
        // method.
        if (apTool != null) {
            apTool.release();
        }
    }


    /**
     * 设备扫描失败
     *
     * @param throwable cause
     */
    private void notifyScanFailed(Throwable throwable) {
        // Does nothing when no scan callback was supplied to startScan.
        if (onDiscovercallback != null) {
            onDiscovercallback.onScanFailed(throwable);
        }
    }

}
