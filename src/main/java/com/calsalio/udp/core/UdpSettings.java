package com.calsalio.udp.core;

import com.calsalio.basic.constact.AppGlobalHost;

/**
 * LAN addresses and ports of the UDP layer, read from system properties:
 * <ul>
 * <li>smart.lan.host: the address that stands for the phone's LAN (broadcasts, the phone's own
 * address, device hot spots); default 127.0.0.1, empty = the real addresses of the WiFi link.</li>
 * <li>smart.udp.port: the port the app listens on; devices announce themselves there (18899).</li>
 * <li>smart.udp.device.port: the port devices listen on (18898).</li>
 * <li>smart.smartlink.port: where smartlink datagrams go (18897).</li>
 * <li>smart.ap.url: the web form of a device hot spot (http://10.10.1.1; http://LAN host when
 * smart.lan.host is set).</li>
 * <li>smart.internet.check.url: what is fetched to tell the phone is online again after a hot
 * spot (https://www.baidu.com; the cloud host when smart.lan.host is set).</li>
 * <li>smart.gateway.port: the HTTP port of a local gateway, polled for the device joining it (8888).</li>
 * </ul>
 */
public class UdpSettings {
    public static final String LAN_HOST = "smart.lan.host";
    public static final String APP_PORT = "smart.udp.port";
    public static final String DEVICE_PORT = "smart.udp.device.port";
    public static final String SMARTLINK_PORT = "smart.smartlink.port";
    public static final String AP_URL = "smart.ap.url";
    public static final String INTERNET_CHECK_URL = "smart.internet.check.url";
    public static final String GATEWAY_PORT = "smart.gateway.port";

    /**
     * The LAN stand-in address, or null when the real addresses are used.
     */
    public static String lanHost() {
        String host = System.getProperty(LAN_HOST, "127.0.0.1");
        return host == null || host.trim().isEmpty() ? null : host.trim();
    }

    public static int appPort() {
        return Integer.getInteger(APP_PORT, 18899);
    }

    public static int devicePort() {
        return Integer.getInteger(DEVICE_PORT, 18898);
    }

    public static int smartlinkPort() {
        return Integer.getInteger(SMARTLINK_PORT, 18897);
    }

    public static String apUrl() {
        String lan = lanHost();
        return System.getProperty(AP_URL, lan != null ? "http://" + lan : "http://10.10.1.1");
    }

    public static String internetCheckUrl() {
        return System.getProperty(INTERNET_CHECK_URL, lanHost() != null ? AppGlobalHost.getHost() : "https://www.baidu.com");
    }

    public static int gatewayPort() {
        return Integer.getInteger(GATEWAY_PORT, 8888);
    }
}
