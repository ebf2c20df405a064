/*
 * conn turns WiFi on without waiting, then saves the network, replacing a saved one of the same
 * SSID, and joins it on the calling thread. After release every call returns false.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.net.wifi.WifiManager;

/**
 * Joins a network by SSID and password.
 */
public class WifiConnector {
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA
    }

    private WifiManager wifiManager;

    public WifiConnector(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public boolean conn(String ssid, String password, WifiCipherType type) {
        if (wifiManager == null || ssid == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Only WPA or open; for open the password is not used.
        int security = type == WifiCipherType.WIFICIPHER_WPA ? WifiConfigs.WPA : WifiConfigs.OPEN;
        return WifiConfigs.connect(wifiManager, WifiConfigs.add(wifiManager, ssid, password, security));
    }

    public void release() {
        wifiManager = null;
    }
}
