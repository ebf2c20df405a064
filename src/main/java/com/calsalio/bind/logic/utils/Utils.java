/*
 * Static helpers for the Wi-Fi provisioning side of device binding: reading the current network,
 * small string checks, and building the binary payload that carries router credentials to a
 * device. getWiFiInFoBody ties them together. It looks up the target network's capability string
 * in the scan results, getSecurity maps that string to a security code, processHost packs the code
 * with the host type from HeTBindApi into one byte, and package0100Data lays out the user key,
 * that byte, the lengths, the SSID and the password, adding app credentials for one product model.
 */
package com.calsalio.bind.logic.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static boolean BleDebug;

    public Utils() {
    }

    public static String getEightRandomString() {
        return getRandomString(8);
    }

    /**
     * Picks each character on its own from the 36 lowercase letters and digits using SecureRandom;
     * a length of zero or less gives an empty string.
     */
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < length; ++i) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }

        return sb.toString();
    }

    public static void copy(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);
    }

    public static void gotoWiFiSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Uses find, so the result is true when any single character in the range 一 to 龥 appears
     * anywhere, e.g. "abc中" gives true; a null string throws.
     */
    public static boolean isChineseChar(String str) {
        Pattern p = Pattern.compile("[一-龥]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi link is reported.
        return conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Returns an empty string when the Wi-Fi service, the connection info or the SSID is
     * unavailable.
     */
    public static String getSSid(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null) {
            return "";
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo == null) {
                return "";
            } else {
                String ssid = "";
                if(wifiInfo.getSSID() == null) {
                    return "";
                } else {
                    ssid = wifiInfo.getSSID();
                    // strip the surrounding quotes added by newer Android versions
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    } else if(WifiManager.UNKNOWN_SSID.equals(ssid)) {
                        // Reached only for an unquoted name; the platform's unknown-SSID
                        // placeholder becomes an empty string.
                        ssid = "";
                    }

                    return ssid;
                }
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits plus a space, and masking with 255 keeps
     * negatives positive, so {0x0A, (byte) 0xFF} gives "0a ff " with a trailing space; null gives
     * "".
     */
    public static String toHexStrings(byte[] src) {
        StringBuffer sb = new StringBuffer();
        if(src == null) {
            return sb.toString();
        } else {
            for(int i = 0; i < src.length; ++i) {
                byte b = src[i];
                String temp = Integer.toHexString(b & 255);
                if(temp.length() == 1) {
                    temp = "0" + temp;
                }

                sb.append(temp + " ");
            }

            return sb.toString();
        }
    }

    /**
     * Prefers the access point's BSSID and falls back to the phone's own Wi-Fi MAC when the BSSID
     * is empty; gives "" without a Wi-Fi service or connection info.
     */
    public static String getSSidMacAddr(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                if(TextUtils.isEmpty(wifiInfo.getBSSID())) {
                    return wifiInfo.getMacAddress();
                }

                return wifiInfo.getBSSID();
            }
        }

        return "";
    }

    public static boolean isNum(String str) {
        if(TextUtils.isEmpty(str)) {
            return false;
        } else {
            // Accepts an optional sign, then digits with an optional fraction or a bare fraction:
            // "-3.5", "+7" and ".5" pass, while "3.", "1e5" and "1,000" fail.
            String regex = "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$";
            return str.matches(regex);
        }
    }

    /**
     * The pattern needs "het" followed by one or more dashes, exactly six hex digits (each {2}+ is
     * possessive), then "-a-b", so "het-0a1B2c-a-b" matches. It is printed on every call, and a
     * null input throws.
     */
    public static boolean isMac(String str) {
        String regex = String.format("^%s+%s+%s$", "het-", "[a-fA-F0-9]{2}+[a-fA-F0-9]{2}+[a-fA-F0-9]{2}", "-a-b");
        System.out.println(regex);
        return str.matches(regex);
    }

    /**
     * Both sides are lowercased and the whole string must match; a null or empty argument yields
     * false.
     */
    public static boolean isEquals(String str, String regex) {
        return str != null && !str.equalsIgnoreCase("") && regex != null && !regex.equalsIgnoreCase("")?str.toLowerCase().matches(regex.toLowerCase()):false;
    }

    /**
     * Plain case-insensitive prefix test, and regex is not treated as a pattern; a null or empty
     * argument yields false.
     */
    public static boolean startWith(String str, String regex) {
        return str != null && !str.equalsIgnoreCase("") && regex != null && !regex.equalsIgnoreCase("")?str.toLowerCase().startsWith(regex.toLowerCase()):false;
    }

    /**
     * Checks run in order: "WEP" gives 1, "WPA2" gives 4, other "WPA" gives 2, and null or neither
     * gives 0; e.g. "[WPA2-PSK-CCMP][ESS]" gives 4 and "[ESS]" gives 0.
     */
    public static int getSecurity(String cap) {
        if(cap != null) {
            if(cap.toUpperCase().contains("WEP")) {
                return 1;
            } else if(cap.toUpperCase().contains("WPA")) {
                return cap.toUpperCase().contains("WPA2")?4:2;
            } else {
                return cap.toUpperCase().contains("WPA2")?3:0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Applies only to module 70, type 80, subtype 5 when both app credentials are set; anything
     * else, including a null product, falls back to the four-argument layout. Here userkey must
     * encode to exactly 8 bytes for the fields to line up.
     */
    public static byte[] package0100Data(String userkey, String ssid, String password, String capabilities, DeviceProductBean deviceProductBean) {
        if(deviceProductBean != null && deviceProductBean.getModuleId() == 70 && deviceProductBean.getDeviceTypeId() == 80 && deviceProductBean.getDeviceSubtypeId() == 5) {
            if(AppConstant.APPID != null && AppConstant.APP_SECRET != null) {
                int ssidLenth = ssid.getBytes().length;
                int passLenth = 0;
                if(password != null) {
                    passLenth = password.getBytes().length;
                }

                int appidLength = AppConstant.APPID.length();
                int app_secretLength = AppConstant.APP_SECRET.length();
                // For example, SSID "home", password "12345678", a 6-character id and a
                // 10-character secret give 11+4+8+2+6+10 = 41 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(8 + 1 + 1 + 1 + ssidLenth + passLenth + 1 + 1 + appidLength + app_secretLength);
                buffer.put(userkey.getBytes());
                buffer.put(processHost(getSecurity(capabilities)));
                buffer.put((byte)ssidLenth);
                buffer.put((byte)passLenth);
                buffer.put(ssid.getBytes());
                if(password != null) {
                    buffer.put(password.getBytes());
                }

                buffer.put((byte)appidLength);
                buffer.put((byte)app_secretLength);
                buffer.put(AppConstant.APPID.getBytes());
                buffer.put(AppConstant.APP_SECRET.getBytes());
                buffer.flip();
                return buffer.array();
            } else {
                return package0100Data(userkey, ssid, password, capabilities);
            }
        } else {
            return package0100Data(userkey, ssid, password, capabilities);
        }
    }

    // high nibble: host type, low nibble: security type
    private static byte processHost(int cap) {
        // The host type is read at call time; host type 1 with WPA2 (4) gives (1 << 4) | 4 = 0x14.
        int hostType = HeTBindApi.getInstance().getHostType();
        Logc.w("uu== " + (hostType == 0?"正式环境":(hostType == 1?"预发布":"测试环境")));
        int by = (hostType << 4) | cap;
        System.out.println("uu=== ########### byte:" + by + " hostType:" + HeTBindApi.getInstance().getHostType() + " cap:" + cap);
        return (byte) by;
    }

    /**
     * Layout: bytes 0-7 hold the key, byte 8 host and security, bytes 9-10 the SSID and password
     * lengths, then both strings; "home" with "12345678" gives 23 bytes. A null password is sent
     * with length 0.
     */
    public static byte[] package0100Data(String userkey, String ssid, String password, String capabilities) {
        int ssidLenth = ssid.getBytes().length;
        int passLenth = 0;
        if(password != null) {
            passLenth = password.getBytes().length;
        }

        byte[] param = new byte[8 + 1 + 1 + 1 + ssidLenth + passLenth];
        // Copies exactly 8 key bytes, so a shorter key throws and extra bytes are dropped.
        System.arraycopy(userkey.getBytes(), 0, param, 0, 8);
        param[8] = processHost(getSecurity(capabilities));
        param[9] = (byte)ssidLenth;
        param[10] = (byte)passLenth;
        System.arraycopy(ssid.getBytes(), 0, param, 8 + 1 + 1 + 1, ssidLenth);
        if(password != null) {
            System.arraycopy(password.getBytes(), 0, param, 8 + 1 + 1 + 1 + ssidLenth, passLenth);
        }

        return param;
    }

    /**
     * Searches only the scan results the system already holds and returns the first exact SSID
     * match, or null, which getSecurity treats as open (0).
     */
    public static String getCapabilities(Context context, String ssid) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanresult = wm.getScanResults();
        Iterator<ScanResult> i = scanresult.iterator();

        while(i.hasNext()) {
            ScanResult sr = i.next();
            if(!TextUtils.isEmpty(sr.SSID) && sr.SSID.equals(ssid)) {
                return sr.capabilities;
            }
        }

        return null;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static byte[] getWiFiInFoBody(String what, String ssid, String wp, DeviceProductBean deviceProductBean) {
        Context context = AppDelegate.getAppContext();
        String cap = getCapabilities(context, ssid);
        byte[] data = package0100Data(what, ssid, wp, cap, deviceProductBean);
        return data;
    }

    public static byte[] getWiFiInFoBody(String what, String ssid, String wp) {
        Context context = AppDelegate.getAppContext();
        String cap = getCapabilities(context, ssid);
        byte[] data = package0100Data(what, ssid, wp, cap);
        return data;
    }

    public static void main(String[] args) {
        String randomString = getEightRandomString();
        System.out.println(randomString);
    }
}
