package com.calsalio.udp.core.Utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calsalio.basic.AppDelegate;
import com.calsalio.udp.core.UdpSettings;

/**
 * The phone's LAN addresses. With smart.lan.host set (see UdpSettings) that address stands for
 * all of them.
 */
public class IpUtils {

    /**
     * The phone's IPv4 address on WiFi, or null when there is none.
     */
    public static String getLocalIP(Context context) {
        String lan = UdpSettings.lanHost();
        if (lan != null) {
            return lan;
        }
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getIpAddress() == 0) {
            return null;
        }
        return intToIp(info.getIpAddress());
    }

    /**
     * The broadcast address of the WiFi subnet (255.255.255.255 when it is unknown).
     */
    public static String getBroadcast() {
        String lan = UdpSettings.lanHost();
        if (lan != null) {
            return lan;
        }
        Context context = AppDelegate.getAppContext();
        WifiManager wm = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0 || dhcp.netmask == 0) {
            return "255.255.255.255";
        }
        return intToIp((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
    }

    /**
     * Four bytes as dotted IPv4; null when not four bytes.
     */
    public static String binaryArray2Ipv4Address(byte[] addr) {
        if (addr == null || addr.length != 4) {
            return null;
        }
        return (addr[0] & 0xFF) + "." + (addr[1] & 0xFF) + "." + (addr[2] & 0xFF) + "." + (addr[3] & 0xFF);
    }

    /**
     * Dotted IPv4 as four bytes; zeros when it isn't one.
     */
    public static byte[] ipv4Address2BinaryArray(String ip) {
        byte[] b = new byte[4];
        if (ip == null) {
            return b;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return b;
        }
        try {
            for (int i = 0; i < 4; i++) {
                b[i] = (byte) Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return new byte[4];
        }
        return b;
    }

    // Android keeps IPv4 addresses as little-endian ints
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
