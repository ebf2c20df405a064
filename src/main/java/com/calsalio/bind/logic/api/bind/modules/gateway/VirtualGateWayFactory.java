/*
 * Declares a single call that binds a device of type T through the gateway and reports the outcome
 * to the given callback.
 */
package com.calsalio.bind.logic.api.bind.modules.gateway;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;

/**
 * Binding through a LAN gateway.
 */
public interface VirtualGateWayFactory<T> extends BaseFactory {
    void bind(T device, OnBindCallBack callBack);
}
