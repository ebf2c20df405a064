package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import com.calsalio.bind.logic.api.bind.modules.wifi.SmartLinkBindFactory;

/**
 * Bind flow of the HeT smartlink modules (bind factory id 10).
 */
public class HetSmartlinkWiFiImpl extends SmartLinkBindFactory {
    public HetSmartlinkWiFiImpl() {
        super("HetSmartlink", 1299);
    }
}
