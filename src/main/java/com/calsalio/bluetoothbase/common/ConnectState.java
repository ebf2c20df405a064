/*
 * Each state carries an explicit integer code instead of using ordinal(), so reordering the
 * constants keeps the numbers listeners compare.
 */
package com.calsalio.bluetoothbase.common;

/**
 * Connection states reported through IConnectStatusCallback.
 */
public enum ConnectState {
    UNCONNECTED(0), CONNECTING(1), CONNECTED(2), CONNECT_FAILURE(3), READY(4);

    private final int code;

    ConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
