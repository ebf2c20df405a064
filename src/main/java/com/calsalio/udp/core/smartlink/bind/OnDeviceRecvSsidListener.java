package com.calsalio.udp.core.smartlink.bind;

/**
 * A device in AP mode confirmed it got the router (0x8200).
 */
public interface OnDeviceRecvSsidListener<T> {
    void onResult(T device);
}
