package com.calsalio.bluetoothbase.callback.parser;

/**
 * Packet cipher: encrypt returns a new packet, decode works in place.
 */
public interface Crypt {
    byte[] encrypt(byte[] data);

    void decode(byte[] data);
}
