/*
 * Stores an SSID and password through its setters and sends smartlink rounds with guide length
 * 1199 from startConfig until release; the context is ignored.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.modules.wifi.SmartLinkSender;

/**
 * EasyLink smartlink of the hybrid module (53).
 */
public class EasyLinkManager {
    public static final int GUIDE = 1199;
    private final SmartLinkSender sender = new SmartLinkSender("EasyLink", GUIDE);
    private String ssid;
    private String password;

    public EasyLinkManager(Context context) {
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * No null check here: an unset SSID or password goes out as length zero.
     */
    public void startConfig() {
        sender.start(ssid, password);
    }

    public void release() {
        sender.stop();
    }
}
