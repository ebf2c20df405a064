package com.calsalio.bind.logic.api.bind.callback.type;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;

/**
 * A smartlink module: sends the router's SSID and password to devices in range.
 */
public interface WiFiModuleFactory extends BaseFactory {
    void setSSID(String ssid);

    void setSSIDPassword(String password);
}
