/*
 * Static front for logging that forwards each call to the IHeTLogApi implementation from
 * ModuleApiService and does nothing when none was found.
 */
package com.calsalio.bind.logic.v4;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.log.IHeTLogApi;

public class LogApi {
    /**
     * Looked up once when the class loads, so an implementation registered after that is never
     * picked up.
     */
    private static IHeTLogApi logApi = ModuleApiService.getInstance(IHeTLogApi.class);

    public static void i(String message) {
        if (logApi != null) {
            logApi.i(message);
        }
    }

    public static void d(String message) {
        if (logApi != null) {
            logApi.d(message);
        }

    }

    public static void v(String message) {
        if (logApi != null) {
            logApi.v(message);
        }

    }

    public static void e(String message) {
        if (logApi != null) {
            logApi.e(message);
        }

    }

    public static void w(String message) {
        if (logApi != null) {
            logApi.w(message);
        }
    }

    public static void upload() {
        if (logApi != null) {
            logApi.upload();
        }
    }

    public static void uploadString(String msg) {
        if (logApi != null) {
            logApi.uploadString(msg);
        }
    }
}
