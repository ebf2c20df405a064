package com.calsalio.bluetoothoperate.utils;

/**
 * Check codes of the BLE packets.
 */
public class CRCUtil {
    /**
     * CRC-8 (polynomial 0x07, initial 0) of data.
     */
    public static byte calcCrc8(byte[] data) {
        int crc = 0;
        if (data != null) {
            for (byte b : data) {
                crc ^= b & 0xFF;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
                }
            }
        }
        return (byte) crc;
    }
}
