/*
 * Big-endian conversions between long values and byte arrays of a given length.
 */
package com.calsalio.xml.protocol.coder.utils;

/**
 * 数值与字节数组互转（大端）
 */
public class BinaryConvertUtils {

    /**
     * 取 value 的低 length 个字节，高位在前：longToByteArray(0x0104, 2) = {0x01, 0x04}
     */
    public static byte[] longToByteArray(long value, int length) {
        byte[] result = new byte[length];
        // Fills from the last byte backwards; lengths over 8 get zero leading bytes, so length 10
        // starts with two zeros.
        for (int i = length - 1; i >= 0; i--) {
            result[i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
        return result;
    }

    /**
     * data[offset..offset+length) 按无符号大端读成数值
     */
    public static long byteArrayToLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            // The mask stops sign extension of the byte; with more than 8 bytes, the earliest
            // bytes are shifted out.
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }
}
