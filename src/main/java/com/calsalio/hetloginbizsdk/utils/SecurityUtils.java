/*
 * Computes MD5 digests of strings, returned either as lowercase hex or as Base64. A single
 * MessageDigest is created once and shared, and both methods lock on it while digesting, since a
 * digest object holds state between calls. Both return null when MD5 is unavailable or the input
 * is null or empty.
 */
package com.calsalio.hetloginbizsdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.calsalio.log.Logc;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
* Description: 安全
*/

public final class SecurityUtils {
    /**
     * Stays null if MD5 is not available, which both methods check before use.
     */
    private static MessageDigest sDigest;
    
    static {
        try {
            sDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logc.e(e.getMessage());
        }
    }
    
    private SecurityUtils() {
    }
    
    public static String string2MD5(String str) {
        if(sDigest == null) {
            return null;            
        }
        
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[chars.length];
        
        // Each char is cast to a byte, keeping only its low 8 bits, so characters above 0xFF do
        // not give the same bytes as encrypt's UTF-8 encoding.
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte)chars[i];
        }
        
        byte[] md;
        synchronized (sDigest) {
            md = sDigest.digest(bytes);
        }
        StringBuffer hexValue = new StringBuffer();
        for( int i = 0; i < md.length; i++ ) {
            // Masking with 0xff maps a signed byte to 0..255, so -1 becomes 255 and prints as ff;
            // values below 16 get a leading 0, so 10 prints as 0a and each byte gives two hex
            // digits.
            int val = ((int) md[i]) & 0xff;
            if(val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
    
    // MD5摘要后Base64编码，去掉末尾换行符
    public static String encrypt(String str) {
        if(sDigest == null) {
            return null;            
        }
        
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        
        try {
            String output;
            byte[] mac_data;
            synchronized (sDigest) {
                mac_data = sDigest.digest(str.getBytes("UTF-8"));
            }
            output = new String(Base64.encode(mac_data, Base64.DEFAULT), "UTF-8");
            // Base64.DEFAULT ends the output with a newline; the 16-byte MD5 encodes to 24
            // characters plus that newline, and dropping the last character leaves those 24.
            return output.substring(0, output.length() - 1);

        } catch (UnsupportedEncodingException e) {
            Logc.e(e.getMessage());
        }
        
        return null;
    }
}
