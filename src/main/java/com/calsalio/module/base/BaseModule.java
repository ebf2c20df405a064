package com.calsalio.module.base;

/**
 * A bind module, registered in BindModuleManager under its id.
 */
public interface BaseModule<T> {
    int getModuleId();
}
