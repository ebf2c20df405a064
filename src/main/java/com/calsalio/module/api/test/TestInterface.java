/*
 * Console logger: info, debug and verbose go to standard output, errors and warnings to standard
 * error, and both upload calls do nothing.
 */
package com.calsalio.module.api.test;

import com.calsalio.module.api.log.IHeTLogApi;

/**
 * Prints log lines; used by ModuleApiService.main.
 */
public class TestInterface implements IHeTLogApi {
    @Override
    public void i(String message) {
        System.out.println(message);
    }

    @Override
    public void d(String message) {
        System.out.println(message);
    }

    @Override
    public void v(String message) {
        System.out.println(message);
    }

    @Override
    public void e(String message) {
        System.err.println(message);
    }

    @Override
    public void w(String message) {
        System.err.println(message);
    }

    /**
     * Empty, so a run through this logger sends nothing anywhere.
     */
    @Override
    public void upload() {
    }

    @Override
    public void uploadString(String msg) {
    }
}
