/*
 * Setters gather the fields of one command packet, and assembleCommand then builds the bytes from
 * whatever has been set.
 */
package com.calsalio.bluetoothoperate.listener;

/**
 * Builds a BLE command packet.
 */
public interface IHetCmdAssemble {
    void setDataLength(byte[] dataLength);

    void setProtocolVersion(byte protocolVersion);

    void setCommandFlag(byte[] commandFlag);

    void setData(byte[] data);

    byte[] assembleCommand();
}
