/*
 * processConn returns at once and does its work on a new thread named WifiAutoConnect: it turns
 * WiFi on, polls until it is enabled, then saves and joins the network and logs the outcome.
 * Nothing is reported back to the caller.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.calsalio.log.Logc;

/**
 * Joins a network in the background, turning WiFi on first.
 */
public class WifiAutoConnectManager {
    /**
     * Maps to WPA or open security only; WEP cannot be chosen here.
     */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA
    }

    private final WifiManager wifiManager;

    public WifiAutoConnectManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void processConn(final String ssid, final String password, final WifiCipherType type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                // wait up to 5 s for WiFi to come on
                for (int i = 0; i < 50 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt abandons the join before the network is added.
                        return;
                    }
                }
                int security = type == WifiCipherType.WIFICIPHER_WPA ? WifiConfigs.WPA : WifiConfigs.OPEN;
                // Runs even when WiFi is still not enabled after the 50 polls; the log line then
                // shows whether the join went through.
                boolean ok = WifiConfigs.connect(wifiManager, WifiConfigs.add(wifiManager, ssid, password, security));
                Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "join " + ssid + ": " + ok);
            }
        }, "WifiAutoConnect").start();
    }
}
