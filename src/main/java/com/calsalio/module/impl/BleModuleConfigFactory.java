/*
 * Drives device provisioning and registration for subclasses. onModuleConfig stores the activity
 * and config listener, takes the UDP socket and HTTP API from moduleApi when it is a NetWorkApi,
 * then hands the data to startConfig. onModuleConnect stores the register listener and hands a
 * ModuleBean to the abstract connect. Both return 1 for null data, and onModuleConnect also
 * returns 2 for an object that is not a ModuleBean. onDestroy stops UDP before calling release,
 * and onStopConfig forwards to stopConfig.
 */
package com.calsalio.module.impl;

import android.app.Activity;

import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.base.BaseModuleFactory;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

public abstract class BleModuleConfigFactory extends BaseModuleFactory {
    protected OnModuleConfigListener onModuleConfigListener;
    protected OnModuleRegisterListener onModuleRegisterListener;

    protected Activity activity;
    protected ModuleBean moduleBean;

    /**
     * Both are set only by onModuleConfig, and only when moduleApi is a NetWorkApi; until then
     * they are null, which is why onDestroy checks socketUdpApi before stopping it.
     */
    protected ISocketUdpApi socketUdpApi;
    protected IHeTHttpApi httpApi;

    /**
     * 设备配网
     *
     * @param activity               上下文
     * @param object                 配网的数据
     * @param onModuleConfigListener 配网结果回调
     * @return 0为正常开始配网
     */
    @Override
    public int onModuleConfig(Activity activity, Object object, OnModuleConfigListener onModuleConfigListener) {
        this.onModuleConfigListener = onModuleConfigListener;
        this.activity = activity;
        if (moduleApi != null) {
            if (moduleApi instanceof NetWorkApi) {
                NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
                socketUdpApi = netWorkApi.getSocketUdp();
                // A null HTTP API is only logged and configuration still goes on, so subclasses
                // must cope with httpApi being null.
                httpApi = (IHeTHttpApi) netWorkApi.getHttpApi();
                if (httpApi == null) {
                    Logc.e("httpApi is null");
                }
            }
        }
        if (object != null) {
            if (object instanceof ModuleBean) {
                moduleBean = (ModuleBean) object;
            }
            // Unlike onModuleConnect, any non-null object reaches startConfig, even one that is
            // not a ModuleBean; in that case moduleBean keeps its earlier value.
            return startConfig(activity, object);
        } else {
            return 1;
        }
    }

    /**
     * 设备注册
     *
     * @param object                   注册的数据
     * @param onModuleRegisterListener 注册结果回调
     * @return 0为正常开始注册
     */
    @Override
    public int onModuleConnect(Object object, OnModuleRegisterListener onModuleRegisterListener) {
        this.onModuleRegisterListener = onModuleRegisterListener;
        if (object != null) {
            if (object instanceof ModuleBean) {
                moduleBean = (ModuleBean) object;
                return connect(moduleBean);
            } else {
                return 2;
            }
        } else {
            return 1;
        }

    }

    /**
     * 连接注册
     */
    protected abstract int connect(ModuleBean moduleBeen);

    /**
     * 停止配网
     */
    @Override
    public void onDestroy() {
        if (socketUdpApi != null) {
            socketUdpApi.stopUdp();
        }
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
     * 返回蓝牙权限获取结果
     */
    public abstract void onBlePermissionResult(int flag, String msg);
}
