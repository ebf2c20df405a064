package com.calsalio.module.api.interceptor;

/**
 * An interceptor's terms: the module it serves, the bind type it leads to (1 = straight to WiFi
 * input) and whether the WiFi input fields are needed.
 */
public class DevGuideArgsBean {
    private int moduleId;
    private int bindType;
    private boolean needWiFiInputView;

    public DevGuideArgsBean(int moduleId, int bindType, boolean needWiFiInputView) {
        this.moduleId = moduleId;
        this.bindType = bindType;
        this.needWiFiInputView = needWiFiInputView;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getBindType() {
        return bindType;
    }

    public boolean isNeedWiFiInputView() {
        return needWiFiInputView;
    }
}
