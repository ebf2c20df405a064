/*
 * Offers the same provisioning and registration entry points as the other module factories, but
 * routes every step through abstract hooks: startConfig calls onModuleStartConfig, stopConfig
 * calls onModuleStopConfig, release calls onModuleDestroy, and getModuleId calls getClinkModuleId.
 * On each call, onModuleConfig looks up QR-scan and permission services from ModuleApiService, and
 * it takes the UDP socket and HTTP API from moduleApi when that is a NetWorkApi. onDestroy and
 * onStopConfig only forward to release and stopConfig, so any socket shutdown is left to
 * onModuleDestroy.
 */
package com.calsalio.module.impl;

import android.app.Activity;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.base.BaseModuleFactory;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

public abstract class ClinkModuleFactory extends BaseModuleFactory<ModuleBean> {
    protected OnModuleConfigListener onModuleConfigListener;
    protected OnModuleRegisterListener onModuleRegisterListener;

    protected Activity activity;

    protected ModuleBean moduleBean;

    protected ISocketUdpApi socketUdpApi;
    /**
     * qrScanApi and permissionApi are fetched again on every onModuleConfig call and are null
     * until the first one.
     */
    protected IQrScanApi qrScanApi;
    protected IHeTHttpApi httpApi;
    protected IPermissionApi permissionApi;

    /**
     * 设备配网
     *
     * @param activity               上下文
     * @param object                 配网的数据
     * @param onModuleConfigListener 配网结果回调
     * @return 0为正常开始配网
     */

    public int onModuleConfig(Activity activity, Object object, OnModuleConfigListener onModuleConfigListener) {
        qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);
        permissionApi = ModuleApiService.getInstance(IPermissionApi.class);
        this.onModuleConfigListener = onModuleConfigListener;
        this.activity = activity;
        if (moduleApi != null) {
            if (moduleApi instanceof NetWorkApi) {
                NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
                socketUdpApi = netWorkApi.getSocketUdp();
                httpApi = (IHeTHttpApi) netWorkApi.getHttpApi();
                if (httpApi == null) {
                    Logc.e("httpApi is null");
                }
            }
        }
        if (object != null) {
            if (object instanceof ModuleBean) {
                moduleBean = (ModuleBean) object;
                // Only a ModuleBean starts configuration; null and any other type both fall
                // through to 1, whereas onModuleConnect returns 2 for a wrong type.
                return startConfig(activity, moduleBean);
            }
        }
        return 1;
    }

    /**
     * 设备注册
     *
     * @param object                   注册的数据
     * @param onModuleRegisterListener 注册结果回调
     * @return 0为正常开始注册
     */

    public int onModuleConnect(Object object, OnModuleRegisterListener onModuleRegisterListener) {
        this.onModuleRegisterListener = onModuleRegisterListener;
        if (object != null) {
            if (object instanceof ModuleBean) {
                moduleBean = (ModuleBean) object;
                // Registration goes straight to the subclass hook, with the same bean that was
                // just stored in moduleBean.
                return onModuleStartRegiter(moduleBean);
            } else {
                return 2;
            }
        } else {
            return 1;
        }

    }

    /**
     * 配网准备工作
     */
    abstract protected int onModuleStartConfig(Activity activity, ModuleBean moduleBean);


    /**
     * 注册准备工作
     */
    abstract protected int onModuleStartRegiter(ModuleBean moduleBean);


    /**
     * 停止配网
     */
    @Override
    public void onDestroy() {
        // Nothing is stopped here directly; all cleanup is up to onModuleDestroy.
        release();
    }

    /**
     * 停止配网
     */
    @Override
    public void onStopConfig() {
        stopConfig();
    }

    /**
     * Module id
     */

    abstract protected int getClinkModuleId();

    /**
     * 配网间隔
     */

    public int getInterval() {
        // 0 is the default interval; subclasses override this when they need another value.
        return 0;
    }

    /**
     * @see IModule#getModuleId()
     */

    public int getModuleId() {
        return getClinkModuleId();
    }


    /**
     * 配网的实现方法
     *
     * @see IModule#startConfig(Activity, Object)
     */

    public int startConfig(Activity activity, ModuleBean moduleBean) {
        // This overload takes a typed ModuleBean, and onModuleConfig calls it only after the data
        // has been checked.
        return onModuleStartConfig(activity, moduleBean);
    }


    /**
     * {@link IModule#stopConfig()}
     */

    public void stopConfig() {
        onModuleStopConfig();
    }

    protected abstract void onModuleStopConfig();


    /**
     * @see IModule#release()
     */

    public void release() {
        onModuleDestroy();
    }

    protected abstract void onModuleDestroy();

}
