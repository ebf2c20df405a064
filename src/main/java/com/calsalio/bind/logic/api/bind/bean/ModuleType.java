package com.calsalio.bind.logic.api.bind.bean;

/**
 * The kind of module a bind went through; picks the server step.
 */
public enum ModuleType {
    WIFI, BLE, AP, GATEWAY, NEWSDK
}
