package com.calsalio.module.api.interceptor;

/**
 * An interceptor that took the WiFi input step over hands its result back here.
 */
public interface OnWiFiInoutActivityCallback {
    void onResultCallback(Object result);
}
