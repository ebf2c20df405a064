/*
 * Callback given the SSID of a network once it is joined.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.help;

public interface OnWiFiConnectListener {
    void onWiFiConnected(String ssid);
}
