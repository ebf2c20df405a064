/*
 * Adapts EsptouchManager to the WiFiModuleFactory interface, seeding it with the SSID, BSSID and
 * local IP address of the Wi-Fi network the device is on. The setters pass new values on to that
 * manager, and startConfig starts a scan only after a password has been given.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import com.espressif.iot.esptouch.util.EspNetUtil;
import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class EsptouchModuleImpl implements WiFiModuleFactory {
    EsptouchManager moduleImpl;
    private static final String TAG = "uu.HeTSmartlink";
    private String ssid;
    private String pass;

    public EsptouchModuleImpl(Context context) {
        String ssid = EspNetUtil.getWifiConnectedSsid(context);
        String bssid = EspNetUtil.getWifiConnectedBssid(context);
        String inetAddress = EspNetUtil
                .getLocalInetAddress(context).getHostAddress();
        System.out.println("### " + ssid + " " + bssid + " " + inetAddress);
        moduleImpl = new EsptouchManager(ssid, bssid, inetAddress);
    }

    @Override
    public void setSSID(String ssid) {
        this.ssid = ssid;
        if (moduleImpl != null)
        moduleImpl.setSsid(ssid);
    }

    @Override
    public void setSSIDPassword(String password) {
        pass = password;
        if (moduleImpl != null)
        moduleImpl.setRouterPassWord(password);
    }

    @Override
    public void startConfig() {
        if (moduleImpl == null) return;
        // A null password blocks the start; an empty string does not.
        if (pass == null) return;
        Log.i(TAG, "uu## EsptouchModuleImpl.startConfig ssid=" + ssid);
        moduleImpl.startScan();
    }

    @Override
    public void stopConfig() {
        if (moduleImpl != null)
        moduleImpl.stopScan();
    }

    @Override
    public int getModuleId() {
        // Fixed id returned to callers of the factory interface.
        return 7;
    }
}
