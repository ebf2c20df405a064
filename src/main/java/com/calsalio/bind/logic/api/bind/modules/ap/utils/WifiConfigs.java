/*
 * Package-private helpers the other WiFi classes route through: security picks a mode from scan
 * capabilities, create builds a configuration, add replaces any saved entry of the same SSID, and
 * connect enables the result. Saved configurations are matched by quoted SSID, scan results by the
 * raw name.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Builds, finds and joins WiFi network configurations (shared by the WiFi helpers here).
 */
class WifiConfigs {
    static final int OPEN = 0;
    static final int WEP = 1;
    static final int WPA = 2;

    static String quote(String ssid) {
        if (ssid == null) {
            return null;
        }
        // Wraps in double quotes unless already wrapped, e.g. Home becomes "Home"; a lone quote
        // character has length 1 and so is wrapped too.
        return ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1 ? ssid : "\"" + ssid + "\"";
    }

    private static boolean isHexWepKey(String key) {
        if (key == null) {
            return false;
        }
        int len = key.length();
        // Only 10 or 26 hex digits, the 40- and 104-bit WEP key lengths, pass as a raw hex key;
        // any other key is quoted as ASCII.
        return (len == 10 || len == 26) && key.matches("[0-9A-Fa-f]+");
    }

    static int security(String capabilities, String password) {
        if (capabilities == null) {
            // Without scan capabilities the password alone decides: empty means open, anything
            // else WPA.
            return TextUtils.isEmpty(password) ? OPEN : WPA;
        }
        // Checked first, so a string naming both WEP and WPA maps to WEP; "[WPA2-PSK-CCMP][ESS]"
        // gives WPA and "[ESS]" gives OPEN.
        if (capabilities.contains("WEP")) {
            return WEP;
        }
        return capabilities.contains("PSK") || capabilities.contains("WPA") ? WPA : OPEN;
    }

    static WifiConfiguration create(String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        config.allowedKeyManagement.clear();
        if (security == WEP) {
            config.wepKeys[0] = isHexWepKey(password) ? password : quote(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (security == WPA) {
            config.preSharedKey = quote(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    static WifiConfiguration find(WifiManager wm, String ssid) {
        String quoted = quote(ssid);
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        if (list != null && quoted != null) {
            for (WifiConfiguration c : list) {
                // Saved SSIDs are stored quoted, so the argument is quoted first; an already
                // quoted argument is left as is.
                if (quoted.equals(c.SSID)) {
                    return c;
                }
            }
        }
        return null;
    }

    static ScanResult find(List<ScanResult> list, String ssid) {
        if (list != null && ssid != null) {
            for (ScanResult r : list) {
                // Scan SSIDs carry no quotes, so the raw name is compared and the first match
                // wins.
                if (ssid.equals(r.SSID)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Adds the network (replacing a saved one of the same SSID); its id, or -1.
     */
    static int add(WifiManager wm, String ssid, String password, int security) {
        WifiConfiguration old = find(wm, ssid);
        if (old != null) {
            // Dropping the old entry leaves only the new password and security saved for that
            // SSID.
            wm.removeNetwork(old.networkId);
        }
        return wm.addNetwork(create(ssid, password, security));
    }

    static boolean connect(WifiManager wm, int netId) {
        if (netId < 0) {
            return false;
        }
        // The true flag disables the other networks so the phone moves to this one; reconnect runs
        // even if enabling failed, and its result is not checked.
        boolean ok = wm.enableNetwork(netId, true);
        wm.reconnect();
        return ok;
    }
}
