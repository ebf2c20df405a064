package com.calsalio.bind.sdk.callback;

import android.app.Activity;

import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;

/**
 * Runs a module of the new bind SDK: scan (configuration) and bind (registration).
 */
public interface IModuleConfigSDK {
    int onModuleScan(Activity activity, ModuleBean device, OnModuleConfigListener onModuleConfigListener);

    int onModuleBind(ModuleBean device, OnModuleRegisterListener onModuleRegisterListener);

    int getInterval();

    void stopConfig();

    void release();
}
