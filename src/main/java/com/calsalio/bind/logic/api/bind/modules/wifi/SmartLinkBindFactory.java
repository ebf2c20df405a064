/*
 * Connects SmartLinkSender to the scan and bind steps of a UDP bind factory. startScan checks the
 * bind data and its router, keeps the data and the scan callback, starts the inherited UDP service
 * and then the smartlink rounds, and emits the data once before completing; devices heard later
 * reach the scan callback through onFindDevice. startBind only stops the rounds, tags the device
 * and reports success. stopScan stops the rounds alone, while stopBind also stops the UDP service.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi;

import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.UdpBindFactory;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;

import rx.Observable;
import rx.Subscriber;

/**
 * Smartlink scan-and-bind as a bind factory: the scan sends the router by smartlink and reports
 * each device that then announces itself; the bind needs no device step (WIFI).
 */
public abstract class SmartLinkBindFactory extends UdpBindFactory<DeviceProductBean> {
    /**
     * The name and guide given to the constructor become the sender's thread name and its four
     * guide lengths.
     */
    private final SmartLinkSender sender;
    /**
     * Set only by startScan and never cleared here, so onFindDevice keeps reporting to the
     * callback of the last scan.
     */
    private OnScanCallBack<DeviceProductBean> scanCallBack;

    protected SmartLinkBindFactory(String name, int guide) {
        sender = new SmartLinkSender(name, guide);
    }

    @Override
    public Observable<DeviceProductBean> startScan(final BindBean<DeviceProductBean> bindBean, final OnScanCallBack<DeviceProductBean> callBack) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                // Missing input ends the stream with onError instead of throwing, and nothing is
                // started.
                if (bindBean == null || bindBean.getData() == null) {
                    subscriber.onError(new Exception("BindBean.data is null"));
                    return;
                }
                SSidInfoBean router = bindBean.getData().getRouter();
                if (router == null || router.getSsid() == null) {
                    subscriber.onError(new Exception("BindBean.data.router is null"));
                    return;
                }
                try {
                    // The bean data goes into the inherited data field, and that same object is
                    // what onNext emits below.
                    data = bindBean.getData();
                    scanCallBack = callBack;
                    startUdpService();
                    // A null password is sent by the sender as length zero.
                    sender.start(router.getSsid(), router.getPass());
                    if (callBack != null) {
                        callBack.onStartScan();
                    }
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public void onFindDevice(DeviceProductBean deviceProductBean) {
        if (scanCallBack != null) {
            scanCallBack.onDiscover(deviceProductBean);
        }
    }

    @Override
    public Observable<DeviceProductBean> startBind(final DeviceProductBean device, final OnBindCallBack<DeviceProductBean> callBack) {
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                if (device == null) {
                    subscriber.onError(new Exception("device is null"));
                    return;
                }
                // The rounds stop before the success callback runs; the UDP service keeps running
                // until stopBind.
                sender.stop();
                device.setModuleType(ModuleType.WIFI);
                if (callBack != null) {
                    callBack.onSucess(device);
                }
                subscriber.onNext(device);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void stopScan() {
        sender.stop();
    }

    @Override
    public void stopBind() {
        sender.stop();
        // A failure to stop the UDP service is only printed, so it does not reach the caller.
        try {
            stopUdpService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
