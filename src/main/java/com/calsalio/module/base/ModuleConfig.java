/*
 * Abstract base for module configuration: it holds a public ModuleApi reference, and subclasses
 * implement start with an activity and typed input, stop, and release.
 */
package com.calsalio.module.base;

import android.app.Activity;

public abstract class ModuleConfig<T> implements BaseModule{

    public ModuleApi moduleApi;

    /**
     * 模块api
     * @param moduleApi
     */
    public void setModuleApi(ModuleApi moduleApi){
        this.moduleApi=moduleApi;
    }

    public ModuleApi getModuleApi() {
        return moduleApi;
    }

    public abstract int startConfig(Activity activity, T t);

    public abstract void stopConfig();

    public abstract void release();
}
