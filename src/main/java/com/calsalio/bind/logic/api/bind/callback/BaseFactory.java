/*
 * Declares a module contract with paired start and stop configuration calls.
 */
package com.calsalio.bind.logic.api.bind.callback;

import com.calsalio.module.base.BaseModule;

public interface BaseFactory extends BaseModule {
    void startConfig() throws Exception;

    void stopConfig();
}
