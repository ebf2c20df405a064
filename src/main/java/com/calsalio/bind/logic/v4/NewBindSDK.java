/*
 * Lazily created singleton that adapts the module configuration SDK to this app's bind flow.
 * startConfig creates a fresh ModuleConfigSDK, fills a ModuleBean with the product, router, app
 * credentials and host type, and starts a scan. Each discovered module reaches IDeviceDiscover as
 * a DeviceProductBean whose object holds that ModuleBean. startBind needs that same bean and the
 * SDK from the last startConfig, then reports the registered device through OnBindCallBack.
 */
package com.calsalio.bind.logic.v4;

import android.app.Activity;

import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.sdk.ModuleConfigSDK;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;

import rx.Subscriber;

public class NewBindSDK {
    /**
     * instance is volatile, so a thread that sees it non-null also sees a fully built object.
     */
    public static NewBindSDK getInstance() {
        if (instance == null) {
            synchronized (NewBindSDK.class) {
                if (instance == null) {
                    instance = new NewBindSDK();
                }
            }
        }

        return instance;
    }


    private static volatile NewBindSDK instance;
    private ModuleConfigSDK configSDK;

    public boolean startConfig
            (final DeviceProductBean deviceBean, SSidInfoBean sSidInfoBean, final IDeviceDiscover listener, Activity activity, Subscriber<? super Boolean> subscriber) {
        // The SDK kept here is the one startBind, stopConfig and release use, so startConfig must
        // run first.
        configSDK = new ModuleConfigSDK();
        ModuleBean moduleBean = new ModuleBean();
        // The product bean travels as the module's data so onModuleDiscover can recover it.
        moduleBean.setData(deviceBean);
        moduleBean.setQrCode(deviceBean.getQrCode());
        moduleBean.setModuleId(deviceBean.getModuleId());
        moduleBean.setRadioCastName(deviceBean.getRadioCastName());
        moduleBean.setProductId(deviceBean.getProductId());
        moduleBean.setBindType(deviceBean.getBindType());
        moduleBean.setDevSubType(deviceBean.getDeviceSubtypeId());
        moduleBean.setDevType(deviceBean.getDeviceTypeId());
        moduleBean.setAppId(AppConstant.APPID);
        moduleBean.setAppSecret(AppConstant.APP_SECRET);
        moduleBean.setBrandId(deviceBean.getBrandId());
        moduleBean.setHostType(HeTBindApi.getInstance().getHostType());
        moduleBean.setRouterWiFi(new WiFiBean<>(sSidInfoBean.getSsid(), sSidInfoBean.getPass()));
        moduleBean.setArgs(deviceBean.getObject());
        int ret = configSDK.onModuleScan(activity, moduleBean, new OnModuleConfigListener() {
            @Override
            public void onMuduleConfigFailed(int code, String msg) {
                // Only the message reaches the listener; the code is dropped.
                listener.onScanFailed(new Exception(msg));
            }

            @Override
            public void onModuleDiscover(Object o) {
                if (o instanceof ModuleBean) {
                    ModuleBean moduleBean = (ModuleBean) o;
                    DeviceProductBean bean = (DeviceProductBean) moduleBean.getData();

                    if (bean != null) {
                        // startBind later reads this ModuleBean back to bind the discovered
                        // module.
                        bean.setObject(moduleBean);
                        bean.setDeviceMacAddr(moduleBean.getDevMacAddr());
                        DeviceProductBean beans[] = {bean};
                        listener.onDiscover(beans);
                    }
                }

            }

            @Override
            public void onModuleState(int state, String msg) {
            }
        });

        return ret == 0;
    }

    public boolean startBind(final DeviceProductBean deviceProductBean, final OnBindCallBack bindCallBack) {
        // Only a bean filled by onModuleDiscover holds a ModuleBean; any other bean returns false
        // without contacting the SDK.
        Object object = deviceProductBean.getObject();
        if (object instanceof ModuleBean) {
            ModuleBean moduleBean = (ModuleBean) object;
            moduleBean.setArgs(deviceProductBean.getObject());
            moduleBean.setData(deviceProductBean);
            int ret = configSDK.onModuleBind(moduleBean, new OnModuleRegisterListener() {
                @Override
                public void onRegisterSucess(Object o) {
                    // A null result is dropped and the callback is not invoked.
                    if (o == null) {
                        return;
                    }

                    DeviceBean deviceBean = null;
                    // A BindSucessBean supplies only the device id and user key, and the rest
                    // comes from the product bean, including the MAC recorded at discovery. A
                    // DeviceBean is used as is, and any other type still reports success with a
                    // null device.
                    if (o instanceof BindSucessBean) {
                        BindSucessBean bindSucessBean = (BindSucessBean) o;

                        deviceBean = new DeviceBean();
                        deviceBean.setDeviceId(bindSucessBean.getDeviceId());
                        deviceBean.setUserKey(bindSucessBean.getUserKey());
                        deviceBean.setDeviceTypeId(deviceProductBean.getDeviceTypeId());
                        deviceBean.setDeviceSubtypeId(deviceProductBean.getDeviceSubtypeId());
                        deviceBean.setProductCode(deviceProductBean.getProductCode());
                        deviceBean.setProductId(deviceProductBean.getProductId());
                        deviceBean.setProductName(deviceProductBean.getProductName());
                        deviceBean.setProductIcon(deviceProductBean.getProductIcon());
                        deviceBean.setMacAddress(deviceProductBean.getDeviceMacAddr());
                    } else if (o instanceof DeviceBean) {
                        deviceBean = (DeviceBean) o;
                    }

                    // The product's object is now the device rather than a ModuleBean, so a second
                    // startBind on it returns false.
                    deviceProductBean.setObject(deviceBean);
                    deviceProductBean.setModuleType(ModuleType.NEWSDK);

                    bindCallBack.onSucess(deviceProductBean);
                }

                @Override
                public void onRegisterFailed(int code, Throwable throwable) {
                    bindCallBack.onFailed(deviceProductBean, throwable);
                }

                @Override
                public void onRegiterState(int state, String msg) {

                }
            });

            return ret == 0;
        } else {
            return false;
        }
    }

    public void release() {
        if (configSDK != null) {
            configSDK.release();
        }
    }

    public void stopConfig() {
        if (configSDK != null) {
            configSDK.stopConfig();
        }
    }
}
