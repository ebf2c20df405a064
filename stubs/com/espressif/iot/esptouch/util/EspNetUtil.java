// Stand-in for the Espressif EspTouch library's network helper (not served by Maven Central):
// only the members the app calls.
package com.espressif.iot.esptouch.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calsalio.udp.core.Utils.IpUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class EspNetUtil {

    public static String getWifiConnectedSsid(Context context) {
        WifiInfo info = info(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWifiConnectedBssid(Context context) {
        WifiInfo info = info(context);
        return info == null ? null : info.getBSSID();
    }

    /**
     * The phone's WiFi address (IpUtils.getLocalIP), else the loopback address.
     */
    public static InetAddress getLocalInetAddress(Context context) {
        try {
            String ip = IpUtils.getLocalIP(context);
            return ip != null ? InetAddress.getByName(ip) : InetAddress.getLoopbackAddress();
        } catch (Exception e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /**
     * The first site-local IPv4 address of this machine, else the loopback address.
     */
    public static InetAddress getLocalInetAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a.isSiteLocalAddress() && a.getAddress().length == 4) {
                        return a;
                    }
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return InetAddress.getLoopbackAddress();
    }

    private static WifiInfo info(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
