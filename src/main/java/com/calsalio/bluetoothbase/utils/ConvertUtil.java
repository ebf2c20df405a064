package com.calsalio.bluetoothbase.utils;

/**
 * Number and text conversions of BLE packets.
 */
public class ConvertUtil {
    /**
     * Unsigned big-endian value of up to four bytes.
     */
    public static int bytesToIntHigh(byte[] bytes) {
        int value = 0;
        if (bytes != null) {
            for (byte b : bytes) {
                value = (value << 8) | (b & 0xFF);
            }
        }
        return value;
    }

    /**
     * The low length bytes of value, big-endian.
     */
    public static byte[] intToBytesHigh(int value, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[length - 1 - i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /**
     * Hex digits as the text they encode ("56312e30" gives "V1.0"); zero bytes are dropped.
     */
    public static String convertHexToString(String hex) {
        if (hex == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            int c = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (c != 0) {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
