/*
 * Process-wide registry that maps a communication module id to its firmware upgrade
 * implementation. The upgrade screen looks up the device's module id here when the user starts an
 * upgrade. The singleton uses double-checked locking on a volatile field, and the map is a
 * ConcurrentHashMap, so registration and lookup may run on different threads.
 */
package com.calsalio.device.logic.detail.upgrade;

import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按模组 id 登记固件升级实现
 */
public class DeviceUpgradeManager {
    private static volatile DeviceUpgradeManager instance;

    /**
     * Holds at most one implementation per id and never stores a null value.
     */
    private final Map<Integer, IModuleUpgradeFactory> modules = new ConcurrentHashMap<>();

    public static DeviceUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (DeviceUpgradeManager.class) {
                if (instance == null) {
                    instance = new DeviceUpgradeManager();
                }
            }
        }
        return instance;
    }

    /** 同一模组 id 后登记的替换先登记的 */
    public void register(int moduleId, IModuleUpgradeFactory upgrade) {
        // A null upgrade is ignored; it neither removes nor replaces an existing entry.
        if (upgrade != null) {
            modules.put(moduleId, upgrade);
        }
    }

    public boolean isModuleExist(int moduleId) {
        return modules.containsKey(moduleId);
    }

    /**
     * Returns null for an id that was never registered; the upgrade screen then shows its
     * no-module tip.
     */
    public IModuleUpgradeFactory getModuleUpgrade(int moduleId) {
        return modules.get(moduleId);
    }
}
