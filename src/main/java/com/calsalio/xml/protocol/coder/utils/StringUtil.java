/*
 * Formats bytes as lowercase hex, as used for updateFlag values.
 */
package com.calsalio.xml.protocol.coder.utils;

/**
 * 十六进制字符串工具
 */
public class StringUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 每字节两位小写十六进制，{0x01, 0x04} = "0104"；null 得到 ""
     */
    public static String byteArrayToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The masks keep negative bytes correct: (byte) 0xAB gives "ab", not a sign-extended
            // digit.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
