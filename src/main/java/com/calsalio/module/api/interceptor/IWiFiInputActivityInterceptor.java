package com.calsalio.module.api.interceptor;

/**
 * A module's own step at WiFi input; registered with ModuleApiService.
 */
public interface IWiFiInputActivityInterceptor {
    DevGuideArgsBean getArgs();

    void init(DevArgsBean args);

    /**
     * True when the interceptor goes on by itself and calls callback when done.
     */
    boolean onInterceptor(WiFiInputParamBean param, OnWiFiInoutActivityCallback callback);
}
