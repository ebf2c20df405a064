package com.calsalio.bind.sdk.callback;

import com.calsalio.module.bean.WiFiBean;

/**
 * The phone joined a WiFi network: its SSID and the password saved for it.
 */
public interface OnWiFiStateListener {
    void onWiFiChange(WiFiBean wiFiBean);
}
