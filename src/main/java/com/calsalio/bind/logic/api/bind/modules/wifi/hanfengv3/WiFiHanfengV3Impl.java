/*
 * Smartlink config for the v3 modules: setSSID and setSSIDPassword store the router values, and
 * startConfig sends rounds with guide length 515 until stopConfig.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.wifi.SmartLinkSender;

/**
 * Smartlink module of the HF v3 WiFi modules (ids 3, 25).
 */
public class WiFiHanfengV3Impl implements WiFiModuleFactory {
    public static final int GUIDE = 515;
    private final SmartLinkSender sender = new SmartLinkSender("HanfengV3", GUIDE);
    private String ssid;
    private String password;

    /**
     * The context is ignored; each call returns a new instance with its own sender and thread.
     */
    public static WiFiHanfengV3Impl initialize(Context context) {
        return new WiFiHanfengV3Impl();
    }

    @Override
    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void setSSIDPassword(String password) {
        this.password = password;
    }

    @Override
    public void startConfig() throws Exception {
        // The SSID must be set before startConfig; a null password is allowed and is sent as
        // length zero.
        if (ssid == null) {
            throw new Exception("ssid is null");
        }
        sender.start(ssid, password);
    }

    @Override
    public void stopConfig() {
        sender.stop();
    }

    @Override
    public int getModuleId() {
        return 3;
    }
}
