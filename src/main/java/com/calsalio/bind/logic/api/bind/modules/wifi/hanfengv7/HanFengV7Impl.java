package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv7;

import com.calsalio.bind.logic.api.bind.modules.wifi.SmartLinkBindFactory;

/**
 * Bind flow of the HF v7 modules.
 */
public class HanFengV7Impl extends SmartLinkBindFactory {
    public HanFengV7Impl() {
        super("HanfengV7", WiFiHanFengV7Impl.GUIDE);
    }
}
