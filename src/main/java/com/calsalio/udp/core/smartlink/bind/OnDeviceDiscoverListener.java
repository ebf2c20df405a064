package com.calsalio.udp.core.smartlink.bind;

/**
 * A device announced itself on the LAN.
 */
public interface OnDeviceDiscoverListener<T> {
    void onDiscover(T device);
}
