/*
 * Static helpers with no shared state. One group reads the Android Wi-Fi scan list, maps a
 * network's capabilities string to a small security code, and packs that code into a byte payload
 * with an SSID, a password, random characters and an optional server address. The call chain is
 * getBleWiFiBody → getBody → getSecurityType → getCapabilities, then getSecurity. The payload gets
 * a nonzero code only when the target network is already in the scan results. Other helpers format
 * bytes as hex, find the device's IPv4 address and test HTTP reachability.
 */
package com.calsalio.module.util;

import com.calsalio.udp.core.UdpSettings;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ModuleUtil {

    /**
     * Matching is on the upper-cased string, so case does not matter. WEP is tested first, so
     * "[WEP][WPA]" gives 1. "[WPA2-PSK-CCMP][ESS]" gives 4, "[WPA-PSK-TKIP]" gives 2, and null or
     * "[ESS]" gives 0.
     */
    public static int getSecurityForHoT(String capabilities) {
        if (capabilities != null) {
            if (capabilities.toUpperCase().contains("WEP")) {
                return 1;
            } else if (capabilities.toUpperCase().contains("WPA")) {
                if(capabilities.toUpperCase().contains("WPA2")){
                    return 4;
                }
                return 2;
            } else if(capabilities.toUpperCase().contains("WPA2")){
                return 4;
            }
            else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Same mapping and precedence as getSecurityForHoT for WEP (1), WPA2 (4), other WPA (2) and
     * none (0).
     */
    public static int getSecurity(String capabilities) {
        if (capabilities != null) {
            if (capabilities.toUpperCase().contains("WEP")) {
                return 1;
            } else if (capabilities.toUpperCase().contains("WPA")) {
                if(capabilities.toUpperCase().contains("WPA2")){
                    return 4;
                }
                return 2;
            } else if (capabilities.toUpperCase().contains("WPA2")) {
                return 3;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns the capabilities of the first scan result whose SSID matches exactly. Results with
     * an empty SSID are skipped, and null is returned when nothing matches.
     */
    public static String getCapabilities(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> lr = wifiManager.getScanResults();
        Iterator iterator = lr.iterator();
        while (iterator.hasNext()) {
            ScanResult sr = (ScanResult) iterator.next();
            if (!TextUtils.isEmpty(sr.SSID) && sr.SSID.equals(ssid))
                return sr.capabilities;
        }
        return null;
    }

    /**
     * A network missing from the scan list, or one with empty capabilities, counts as open (0).
     */
    public static int getSecurityType(Context context, String ssid) {
        String capabilities = getCapabilities(context, ssid);
        if (TextUtils.isEmpty(capabilities))
            return 0;
        return getSecurity(capabilities);
    }

    public static String getEightRandomString() {
        return getRandomString(8);
    }

    /**
     * Draws each character from 36 lowercase letters and digits, so size 0 yields an empty string.
     */
    public static String getRandomString(int size) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; ++i)
            sb.append(str.charAt(rand.nextInt(str.length())));
        return sb.toString();
    }

    /**
     * The result lies in [0, size); a size of zero or less makes nextInt throw
     * IllegalArgumentException.
     */
    public static int getRandomInteger(int size) {
        return new Random().nextInt(size);
    }

    public static int getFiveRandomInteger() {
        return new Random().nextInt(5);
    }

    // Body from getBody, followed by the 4 IPv4 bytes of the server and its port when a server is given.
    public static byte[] getBleWiFiBody(Activity activity, String serverIp, short port, String random, String ssid, String password, byte type) {
        byte[] bodyBytes = getBody(activity, random, ssid, password, type);
        if (serverIp == null)
            return bodyBytes;
        // serverIp must hold four dotted decimal parts, or parsing and indexing throw.
        String[] tmp = serverIp.split("\\.");
        byte[] ip = {
                (byte) (Integer.parseInt(tmp[0]) & 0xFF),
                (byte) (Integer.parseInt(tmp[1]) & 0xFF),
                (byte) (Integer.parseInt(tmp[2]) & 0xFF),
                (byte) (Integer.parseInt(tmp[3]) & 0xFF)
        };
        ByteBuffer bb = ByteBuffer.allocate(bodyBytes.length + 6);
        bb.put(bodyBytes);
        bb.put(ip);
        bb.putShort(port);
        bb.flip();
        return bb.array();
    }

    // Layout: 8 random bytes, (type << 4 | security), ssid length, password length, ssid, password.
    public static byte[] getBody(Activity activity, String random, String ssid, String password, byte type) {
        // Lengths are byte counts from getBytes with the default charset, so a multibyte character
        // counts more than once.
        int securityType = getSecurityType(activity, ssid);
        int ssidLength = ssid.getBytes().length;
        int passwordLength;
        if (password != null)
            passwordLength = password.getBytes().length;
        else
            passwordLength = 0;
        int totalLength = 8 + 1 + 2 + ssidLength + passwordLength;
        byte[] bodyBytes = new byte[totalLength];
        // random must give at least 8 bytes, or arraycopy throws.
        System.arraycopy(random.getBytes(), 0, bodyBytes, 0, 8);
        // type goes in the high nibble and the security code (0–4) in the low nibble. Example:
        // type 2 with WPA2 gives 0x24.
        byte b = (byte) (type << 4);
        byte current = (byte) (securityType | b);
        bodyBytes[8] = current;
        // Example: ssid "Home" and password "12345678" give a total of 8+1+2+4+8 = 23 bytes. The
        // SSID sits at indexes 11–14 and the password at 15–22. A null password is recorded as
        // length 0, and nothing is copied for it.
        bodyBytes[9] = (byte) ssidLength;
        bodyBytes[10] = (byte) passwordLength;
        System.arraycopy(ssid.getBytes(), 0, bodyBytes, 11, ssidLength);
        if (password != null)
            System.arraycopy(password.getBytes(), 0, bodyBytes, 11 + ssidLength, passwordLength);
        return bodyBytes;
    }

    /**
     * Each byte becomes two lowercase hex digits plus a trailing space, so {0x0A, 0xFF} gives "0a
     * ff ". Null gives "".
     */
    public static String toHexStrings(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        if (bytes != null)
            for (int i = 0; i < bytes.length; ++i) {
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() == 1)
                    hex = "0" + hex;
                sb.append(hex + " ");
            }
        return sb.toString();
    }

    /**
     * Uppercase hex with no separators, so {0x0A, 0xFF} gives "0AFF".
     */
    public static String byteToMac(byte[] mManufacturerData) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mManufacturerData.length; ++i) {
            String hex = Integer.toHexString(mManufacturerData[i] & 0xFF);
            if (hex.length() == 1)
                hex = "0" + hex;
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    public static String getLocalIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The DHCP int holds the first octet in its lowest byte. Example: 0x0A01A8C0 reads as
        // 192.168.1.10.
        int dhcpAddress = wifiManager.getDhcpInfo().ipAddress;
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.valueOf(dhcpAddress & 0xff));
        buffer.append('.');
        buffer.append(String.valueOf((dhcpAddress >> 8) & 0xff));
        buffer.append('.');
        buffer.append(String.valueOf((dhcpAddress >> 16) & 0xff));
        buffer.append('.');
        buffer.append(String.valueOf((dhcpAddress >> 24) & 0xff));
        String ip = buffer.toString();
        if (TextUtils.isEmpty(ip) || ip.equalsIgnoreCase("0.0.0.0")) {
            String interfaceIp = getLocalIpAddress();
            if (!TextUtils.isEmpty(interfaceIp))
                ip = interfaceIp;
        }
        return ip;
    }

    // Takes the first non-loopback IPv4 address of each interface; the last interface that has one wins.
    public static String getLocalIpAddress() {
        String ipv4 = null;
        try {
            for (Enumeration<NetworkInterface> nilist = NetworkInterface.getNetworkInterfaces(); nilist.hasMoreElements(); ) {
                NetworkInterface ni = nilist.nextElement();
                for (Enumeration<InetAddress> ialist = ni.getInetAddresses(); ialist.hasMoreElements(); ) {
                    InetAddress address = ialist.nextElement();
                    if (address instanceof Inet6Address) {
                        continue;
                    }
                    String hostAddress = address.getHostAddress();
                    if ("127.0.0.1".equals(hostAddress)) {
                        continue;
                    }
                    ipv4 = hostAddress;
                    // This break only leaves the address loop; the next interface is still
                    // scanned.
                    break;
                }
            }
        } catch (SocketException ex) {
            // If enumeration fails, the address found so far, possibly null, is returned.
            ex.printStackTrace();
        }
        return ipv4;
    }

    /**
     * Same check as ping, but the address comes from UdpSettings.internetCheckUrl().
     */
    public static boolean pingBaidu(int timeoutMillis) {
        String address = UdpSettings.internetCheckUrl();
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx answer counts as unreachable. Only 200 returns
            // true.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setUseCaches(false);
            conn.connect();
            int responseCode = conn.getResponseCode();
            return (responseCode == 200);
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }


    /**
     * timeoutMillis bounds both connecting and reading. Any exception, including a malformed
     * address, returns false. The connection is disconnected in finally on every path once it is
     * opened.
     */
    public static boolean ping(int timeoutMillis, String address) {
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setUseCaches(false);
            conn.connect();
            int responseCode = conn.getResponseCode();
            return (responseCode == 200);
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
