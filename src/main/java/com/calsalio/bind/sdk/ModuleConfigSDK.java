/*
 * Passes configuration and binding requests to a module plugin found by the device's module id
 * through BindModuleManager. The constructor registers the UDP and HTTP implementations with
 * ModuleApiService. onModuleScan finds and stores the factory; when it is a ModuleConfig, it gives
 * it a NetWorkApi built from those implementations before starting configuration. onModuleBind,
 * getInterval, stopConfig and release all act on the stored factory, so they depend on an earlier
 * lookup.
 */
package com.calsalio.bind.sdk;

import android.app.Activity;

import com.calsalio.bind.api.http.SampleHeTHttpApi;
import com.calsalio.bind.api.udp.SocketUdpApi;
import com.calsalio.bind.sdk.callback.IModuleConfigSDK;
import com.calsalio.bind.util.BindConst;
import com.calsalio.module.BindModuleManager;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.base.ModuleConfig;
import com.calsalio.module.base.ModuleFactory;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

/**
 * <pre>
 *     desc   : 配网的SDK
 * </pre>
 */

public class ModuleConfigSDK implements IModuleConfigSDK {
    /**
     * Set by onModuleScan on every call, but getFactory fills it only when empty, so onModuleBind
     * reuses a factory an earlier scan stored.
     */
    private ModuleFactory moduleFactory;

    public ModuleConfigSDK() {
        ModuleApiService.registerService(ISocketUdpApi.class, SocketUdpApi.class);
        ModuleApiService.registerService(IHeTHttpApi.class, SampleHeTHttpApi.class);
    }


    @Override
    public int onModuleScan(Activity activity, ModuleBean device, OnModuleConfigListener onBindStatusListener) {
        // A null device returns NULLPOINT. An unknown module id is logged and returns
        // NOFOUND_MODULE.
        if (device != null) {
            moduleFactory = (ModuleFactory) BindModuleManager.getInstance().getModule(device.getModuleId());

            if (moduleFactory != null) {
                if (moduleFactory instanceof ModuleConfig) {
                    ((ModuleConfig) moduleFactory).setModuleApi(new NetWorkApi(new SocketUdpApi(), new SampleHeTHttpApi()));
                }
                // Returns the factory's own status code unchanged.
                return moduleFactory.onModuleConfig(activity, device, onBindStatusListener);
            } else {
                Logc.e("uu.>>>>>>no found module,moduleId is " + device.getModuleId());
            }
        } else {
            return BindConst.BindCode.NULLPOINT;
        }
        return BindConst.BindCode.NOFOUND_MODULE;
    }

    @Override
    public int onModuleBind(ModuleBean device, OnModuleRegisterListener onModuleRegisterListener) {
        // Returns plain ints: 2 for a null device, 1 when no factory could be found.
        if (device == null) {
            return 2;
        }
        getFactory(device);
        if (moduleFactory != null) {
            if (device != null) {
                return moduleFactory.onModuleConnect(device, onModuleRegisterListener);
            } else {
                return 2;
            }
        }
        return 1;

    }


    @Override
    public int getInterval() {
        // Returns 0 until a factory has been found.
        if (moduleFactory != null) {
            return moduleFactory.getInterval();
        }
        return 0;
    }

    @Override
    public void stopConfig() {
        if (moduleFactory != null) {
            moduleFactory.onStopConfig();
        }

    }

    @Override
    public void release() {
        if (moduleFactory != null) {
            moduleFactory.onDestroy();
        }
    }

    private void getFactory(ModuleBean device) {
        if (moduleFactory == null) {
            moduleFactory = (ModuleFactory) BindModuleManager.getInstance().getModule(device.getModuleId());
        }
    }
}
