package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3;

import com.calsalio.bind.logic.api.bind.modules.wifi.SmartLinkBindFactory;

/**
 * Bind flow of the HF v3 modules.
 */
public class HanFengImpl extends SmartLinkBindFactory {
    public HanFengImpl() {
        super("HanfengV3", WiFiHanfengV3Impl.GUIDE);
    }
}
