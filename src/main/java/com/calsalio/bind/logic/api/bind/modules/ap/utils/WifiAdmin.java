package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Adds and joins networks seen in a scan.
 */
public class WifiAdmin {
    private final WifiManager wifiManager;
    private List<WifiConfiguration> configurations;

    public WifiAdmin(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Adds ssid with the security the scan list shows for it; the network id, or -1 when it is
     * not in the list.
     */
    public int addWifiConfig(List<ScanResult> list, String password, String ssid) {
        ScanResult r = WifiConfigs.find(list, ssid);
        if (r == null) {
            return -1;
        }
        return WifiConfigs.add(wifiManager, ssid, password, WifiConfigs.security(r.capabilities, password));
    }

    public List<WifiConfiguration> getConfiguration() {
        configurations = wifiManager.getConfiguredNetworks();
        return configurations;
    }

    public boolean ConnectWifi(int netId) {
        return WifiConfigs.connect(wifiManager, netId);
    }
}
