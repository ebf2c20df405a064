/*
 * Collects device and app facts for log records through static lookups. Most of them return a
 * fallback rather than throw: "" or 0 for a null context, and "NONE" when offline. getIpAdress
 * tries the Wi-Fi address first and falls back to scanning the network interfaces.
 */
package com.calsalio.log.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app facts written into log records.
 */
public class HetLogAndroidDeviceUtil {

    public static String getDeviceId(Context context) {
        return SystemInfoUtils.getDeviceId(context);
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * "WIFI", "MOBILE" (or the type name), or "NONE" when offline.
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "NONE";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Non-Wi-Fi networks report the platform's type name, such as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
    }

    /**
     * The Wi-Fi IPv4 address, else the first non-loopback IPv4 address of the device.
     */
    public static String getIpAdress(Context context) {
        try {
            if (context != null) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // WifiInfo gives the IPv4 address as an int with the first octet in the low byte;
                // 0 means no Wi-Fi address.
                int ip = wm == null ? 0 : wm.getConnectionInfo().getIpAddress();
                if (ip != 0) {
                    return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
                }
            }
            // Fallback: the first non-loopback IPv4 address in enumeration order; IPv6 addresses
            // are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during either lookup ends in the empty string below.
            e.printStackTrace();
        }
        return "";
    }

    public static int getResolution_Width(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getResolution_Height(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
