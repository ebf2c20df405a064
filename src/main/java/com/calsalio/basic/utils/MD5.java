package com.calsalio.basic.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5 {

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : md) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Login form: MD5(MD5(password) + appSecret), so the server checks it against the stored
     * MD5(password) without the plain password.
     */
    public static String encrypt4login(String password, String appSecret) {
        return encrypt(encrypt(password) + (appSecret == null ? "" : appSecret));
    }
}
