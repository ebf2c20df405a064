package com.calsalio.module.base;

import android.app.Activity;

import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;

/**
 * A module of the new bind SDK: configuration (discovery) and registration (bind).
 */
public interface ModuleFactory {
    int onModuleConfig(Activity activity, Object object, OnModuleConfigListener onModuleConfigListener);

    int onModuleConnect(Object object, OnModuleRegisterListener onModuleRegisterListener);

    int getInterval();

    void onStopConfig();

    void onDestroy();
}
