package com.calsalio.bind.logic.api.bind.callback.type;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;

/**
 * An AP module: finds device hot spots, joins one and hands it the router.
 */
public interface ApModuleFactory<T> extends BaseFactory {
    boolean init(T device, IDeviceDiscover<T> callback, Context context, Object router) throws Exception;

    void switchRouter(IBindStatusCallback<T> callback, T device);

    void release();
}
