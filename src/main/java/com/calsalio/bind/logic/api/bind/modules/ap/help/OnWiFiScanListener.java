/*
 * Callback handed one WiFi scan result at a time as networks are found.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.help;

import android.net.wifi.ScanResult;

public interface OnWiFiScanListener {
    void onWiFiFound(ScanResult scanResult);
}
