package com.calsalio.module.base;

/**
 * Base of the new bind SDK modules.
 */
public abstract class BaseModuleFactory<T> extends ModuleConfig<T> implements ModuleFactory {
}
