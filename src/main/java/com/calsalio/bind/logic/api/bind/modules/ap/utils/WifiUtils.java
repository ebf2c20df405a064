/*
 * Wraps one WifiManager and a WifiAdmin built on it, with most calls delegating to WifiConfigs.
 * getConfiguration caches the saved list that IsConfiguration searches, so fetch first or the
 * lookup sees an empty list. getSSid is static and reads the current connection directly.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's WiFi: scans, saved networks, joining and leaving.
 */
public class WifiUtils {
    private final WifiManager wifiManager;
    private final WifiAdmin wifiAdmin;
    /**
     * Starts empty, so IsConfiguration returns -1 until getConfiguration has run.
     */
    private List<WifiConfiguration> configurations = new ArrayList<>();

    public WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiAdmin = new WifiAdmin(wifiManager);
    }

    /**
     * The SSID the phone is on, without quotes; "" when none.
     */
    public static String getSSid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // UNKNOWN_SSID is treated like no connection and mapped to the empty string.
        if (TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            // The system reports the name quoted, so "Home" becomes Home; a name without both
            // quotes is returned unchanged.
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public void WifiOpen() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void WifiStartScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // A null list from the system becomes empty so iteration needs no null check.
        configurations = list == null ? new ArrayList<WifiConfiguration>() : list;
        return configurations;
    }

    /**
     * The id of the saved network with this (quoted) SSID, from the last getConfiguration; -1
     * when none.
     */
    public int IsConfiguration(String quotedSsid) {
        for (WifiConfiguration c : configurations) {
            // Compared exactly, so the caller must pass the name in quotes, e.g. "Home", to match.
            if (c.SSID != null && c.SSID.equals(quotedSsid)) {
                return c.networkId;
            }
        }
        return -1;
    }

    /**
     * Saves ssid (open without a password, else WPA); its id, or -1.
     */
    public int addNetwork(String ssid, String password) {
        // Security comes from the password alone, not from a scan; WEP networks cannot be added
        // this way.
        return WifiConfigs.add(wifiManager, ssid, password, TextUtils.isEmpty(password) ? WifiConfigs.OPEN : WifiConfigs.WPA);
    }

    public boolean ConnectWifi(int netId) {
        return WifiConfigs.connect(wifiManager, netId);
    }

    /**
     * Saves ssid with the security its scan result shows; -1 when it is not in the list.
     */
    public int AddWifiConfig(List<ScanResult> list, String ssid, String password) {
        // WifiAdmin takes password before ssid, so the arguments are swapped here.
        return wifiAdmin.addWifiConfig(list, password, ssid);
    }

    public void disconnect(int netId) {
        // A negative id skips disabling and only drops the current connection.
        if (netId >= 0) {
            wifiManager.disableNetwork(netId);
        }
        wifiManager.disconnect();
    }

    public WifiConfiguration getWifiConfiguration(String quotedSsid) {
        // find quotes the name only when it is not quoted already, so quoted and bare SSIDs both
        // match.
        return WifiConfigs.find(wifiManager, quotedSsid);
    }

    public void removeNetWork(WifiConfiguration config) {
        if (config != null) {
            wifiManager.removeNetwork(config.networkId);
        }
    }

    public WifiAdmin getWifiAdmin() {
        return wifiAdmin;
    }

    public WifiManager getWiFiManager() {
        return wifiManager;
    }
}
