package com.calsalio.udp.wifi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Byte, hex and frame-number helpers of the UDP layer.
 */
public class ByteUtils {
    private static final AtomicInteger FRAME = new AtomicInteger((int) (System.nanoTime() & 0x7FFF));

    /**
     * Lower-case hex, two digits a byte, no separator; "" for null.
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null) {
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xFF));
            }
        }
        return sb.toString();
    }

    /**
     * As toHexString, each byte followed by a space.
     */
    public static String toHexStrings(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null) {
            for (byte x : b) {
                sb.append(String.format("%02x ", x & 0xFF));
            }
        }
        return sb.toString();
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * Six bytes as an upper-case MAC without separators ("ACCF23A1B2C3"); null when shorter.
     */
    public static String byteToMac(byte[] mac) {
        if (mac == null || mac.length < 6) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(String.format("%02X", mac[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * A MAC of 12 hex digits (separators allowed) as six bytes; zeros when it can't be read.
     */
    public static byte[] macToByte(String mac) {
        byte[] b = new byte[6];
        if (mac == null) {
            return b;
        }
        String hex = mac.replaceAll("[^0-9a-fA-F]", "");
        if (hex.length() != 12) {
            return b;
        }
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * The low 16 bits, big-endian.
     */
    public static byte[] short2bytes(int s) {
        return new byte[]{(byte) (s >> 8), (byte) s};
    }

    /**
     * Next frame number (positive, wraps).
     */
    public static int calcFrameNumber() {
        return FRAME.incrementAndGet() & 0x7FFFFFFF;
    }

    /**
     * Next frame number in 16 bits.
     */
    public static int calcFrameShort() {
        return calcFrameNumber() & 0xFFFF;
    }

    /**
     * True for null, empty, or a MAC of only zeros.
     */
    public static boolean isNull(String s) {
        return s == null || s.trim().isEmpty() || s.replaceAll("[0:\\-]", "").isEmpty();
    }
}
