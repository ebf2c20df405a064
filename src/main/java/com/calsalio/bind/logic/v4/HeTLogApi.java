/*
 * Implements the logging interface with every method empty, so messages and upload requests routed
 * here are discarded.
 */
package com.calsalio.bind.logic.v4;

import com.calsalio.module.api.log.IHeTLogApi;

public class HeTLogApi implements IHeTLogApi {
    @Override
    public void i(String message) {

    }

    @Override
    public void d(String message) {

    }

    @Override
    public void v(String message) {

    }

    @Override
    public void e(String message) {

    }

    @Override
    public void w(String message) {

    }

    @Override
    public void upload() {

    }

    @Override
    public void uploadString(String msg) {

    }
}
