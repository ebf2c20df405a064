package com.calsalio.bind.logic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the phone.
 */
public class NetTools {
    /**
     * Binds the process to WiFi while WiFi is connected (a device AP has no internet, so Android
     * would otherwise route over mobile data); releases the binding otherwise. Returns whether
     * WiFi is connected.
     */
    public static boolean supportWiFiOrMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = info != null && info.isConnected();
        android.net.Network network = null;
        if (wifi) {
            for (android.net.Network n : cm.getAllNetworks()) {
                NetworkInfo ni = cm.getNetworkInfo(n);
                if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    network = n;
                    break;
                }
            }
        }
        cm.bindProcessToNetwork(network);
        return wifi;
    }
}
