/*
 * Platform checks needed before scanning or connecting, plus MAC normalisation. The support and
 * enabled checks treat a null context or a missing Bluetooth service as false instead of throwing.
 * isLocationOff needs a non-null context on API 23 and later.
 */
package com.calsalio.bluetoothbase.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

public class BleUtil {

    public static boolean isSupportBle(Context context) {
        if (context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return adapter(context) != null;
    }

    public static boolean isBleEnable(Context context) {
        BluetoothAdapter adapter = adapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /**
     * True when a BLE scan needs location (Android 6+) and location is off: the caller must ask
     * the user to turn it on.
     */
    public static boolean isLocationOff(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // API 28 added a single location switch. Before it, location counts as on when either the
        // GPS or the network provider is enabled.
        boolean on = Build.VERSION.SDK_INT >= 28 ? lm.isLocationEnabled()
                : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return !on;
    }

    /**
     * A MAC in any common form ("accf23a1b2c3", "AC-CF-...") as "AC:CF:23:A1:B2:C3".
     */
    public static String convertValidMac(String mac) {
        if (mac == null) {
            return null;
        }
        // Drops separators and any other non-hex characters first, so "ac-cf-23-a1-b2-c3" becomes
        // "ACCF23A1B2C3" before the pairs are regrouped.
        String hex = mac.replaceAll("[^0-9a-fA-F]", "").toUpperCase();
        if (hex.length() != 12) {
            // Anything that does not reduce to exactly 12 hex digits is returned as given, without
            // normalising.
            return mac;
        }
        StringBuilder sb = new StringBuilder();
        // Copies two digits per pass and puts a colon before each pair except the first, which
        // gives six pairs and five colons.
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * Shared by isSupportBle and isBleEnable; a null context or missing service yields null, which
     * both read as false.
     */
    private static BluetoothAdapter adapter(Context context) {
        if (context == null) {
            return null;
        }
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm == null ? null : bm.getAdapter();
    }
}
