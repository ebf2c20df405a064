package com.calsalio.bind.logic.api.bind.modules.ap;

import com.calsalio.bind.util.BindConst;

/**
 * Which module ids bind through a device hot spot.
 */
public class ApModuleManager {
    /**
     * Modules that bind only through the device AP: 9 (web form) and 70 (UDP 8100/8200).
     */
    public static boolean isAp(int moduleId) {
        return moduleId == BindConst.ModuleId.MODILEID_HOT_AP || moduleId == BindConst.ModuleId.MODILEID_HET_AP;
    }

    /**
     * Smartlink and AP at once (53).
     */
    public static boolean isHyBird(int moduleId) {
        return moduleId == 53;
    }

    /**
     * Modules that may join a device AP and so need its password.
     */
    public static boolean containsAp(int moduleId) {
        return isAp(moduleId) || isHyBird(moduleId);
    }
}
