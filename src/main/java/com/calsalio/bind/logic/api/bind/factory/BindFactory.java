package com.calsalio.bind.logic.api.bind.factory;

import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;

import rx.Observable;

/**
 * A scan-and-bind flow of one module kind, as an Observable.
 */
public abstract class BindFactory<T> {
    /**
     * The device scanned for; discoveries are clones of it.
     */
    protected DeviceProductBean data;

    public abstract Observable<DeviceProductBean> startScan(BindBean<T> bindBean, OnScanCallBack<T> callBack);

    public abstract Observable<DeviceProductBean> startBind(T device, OnBindCallBack<T> callBack);

    public abstract void stopScan();

    public abstract void stopBind();
}
