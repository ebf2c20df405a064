package com.calsalio.udp.wifi.callback;

/**
 * Result of a LAN send.
 */
public interface OnSendListener {
    void onSendSucess(int cookie, Object obj);

    void onSendFailed(int cookie, Object obj, Throwable e);
}
