/*
 * Carries out the Wi-Fi steps for WiFiHelper's worker using WifiUtils, WifiAdmin and
 * WifiAutoConnectManager. It scans with an SSID prefix filter, polls until the phone joins the
 * device hotspot, and polls until it joins the router. A connect step succeeds when the current
 * SSID matches the target and the local IPv4 address gives a gateway ending in .1. Hotspot success
 * passes that gateway to the listener and parks the worker; router success stops both threads. The
 * last scan results in list are reused when network configurations are built.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.help;

import com.calsalio.udp.core.UdpSettings;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiAdmin;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiAutoConnectManager;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiUtils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.Utils.IpUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 常用WIFI操作帮助类
 * 
 */
public class WiFiHelperImpl extends WiFiHelper {
    private String apssid;                        // 设备AP热点
    private String appassword;                    // 设备AP密码
    private List<ScanResult> list = new ArrayList<ScanResult>();

    private WifiAutoConnectManager wifiautoconnect;
    private String routerssid;                    // 路由器WIFI
    private String routerpassword;                // 路由器密码
    /**
     * Separate from the base class's running flag and set false only after the hotspot is joined.
     * Later connectWiFi() calls still issue connWiFi and sleep 3 s, but skip the polling loop.
     */
    private boolean running = true;

    private WifiUtils wifiUtil;

    public WiFiHelperImpl(Context context) {
        super(context);
        wifiUtil = new WifiUtils(context);
        wifiautoconnect = new WifiAutoConnectManager(context);
    }

    @Override
    public void connectWiFi(String apssid, String appassword) {
        this.apssid = apssid;
        this.appassword = appassword;
    }

    @Override
    protected void setRouterssid(String routerssid) {
        this.routerssid = routerssid;
    }

    @Override
    protected void setRouterpassword(String routerpassword) {
        this.routerpassword = routerpassword;
    }

    @Override
    protected void scanWiFi() throws InterruptedException {

        wifiUtil.WifiOpen();
        wifiUtil.WifiStartScan();
        // Gives the platform 3 s to collect results before they are read.
        Thread.sleep(3000);
        list = wifiUtil.getScanResults();
        wifiUtil.getConfiguration();

        if (list != null) {

            // Walks the results backwards. Every non-empty SSID is reported when the filter is
            // null or empty; otherwise only SSIDs that start with the filter, ignoring case. For
            // example, filter "ab" passes "ABC-1" but not "xab".
            for (int i = list.size() - 1; i >= 0; i--) {
                ScanResult scanResult = list.get(i);
                if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {
                    String ssid_ = scanResult.SSID;
                    if ((filter == null || filter.isEmpty())
                            || ssid_.toUpperCase().startsWith(filter.toUpperCase())) {
                        Logc.i("uu====扫描到设备 filter:" + filter + " scanResult.SSID:" + scanResult.SSID);

                        if (onWiFiScanListener != null) onWiFiScanListener.onWiFiFound(scanResult);
                    }
                }
            }
        }
    }

    // 轮询方式连接设备热点
    @Override
    protected void connectWiFi() throws InterruptedException {
        connWiFi(apssid, appassword);

        // Waits 3 s after the first attempt before the first check.
        Thread.sleep(3000);

        boolean checkConnSuccess = checkWiFiConnectState(WifiUtils.getSSid(AppDelegate.getAppContext()));
        // connApCount counts every failed check and is never reset. retryCount counts failures
        // since the last reconnect. connectCount picks which reconnect method runs next.
        int connApCount = 0;
        boolean connApResult = false;
        int retryCount = 0;
        int connectCount = 0;
        while (running) {

            if (!checkConnSuccess) {
                connApCount++;
                if (netWorkConnectListener != null  ) {

                    int ApCountTrigger = netWorkConnectListener.getConnApCount();
                    Logc.w("uu== connApCount:" + connApCount + " ApCountTrigger:" + ApCountTrigger + " ApCountTrigger:" + netWorkConnectListener.isconnApCountTrigger());

                    // Fires once when failures reach the listener's threshold; with the default of
                    // 15, that is the 15th failed check. If the callback returns true, every later
                    // reconnect in this pass is skipped.
                    if(connApCount >= ApCountTrigger && netWorkConnectListener.isconnApCountTrigger() == false){
                        connApResult = netWorkConnectListener.onConnDeviceApTimeout(context, apssid);
                        netWorkConnectListener.setIsconnApCountTrigger(true);
                    }
                }
                retryCount++;

                // After every 7 failed checks, reconnect unless the timeout callback returned
                // true. Even connectCount uses reConnAp and odd uses connWiFi(String, String).
                // For example, the 7th failure takes the even branch and the 14th the odd one.
                if (retryCount >= 7) {
                    if (netWorkConnectListener == null || !connApResult) {

                        Logc.i("==uu===重新连接热点 " + 0);

                        if (connectCount%2  == 0) {
                            reConnAp(apssid, appassword);
                        }else {
                            connWiFi(apssid, appassword);
                        }
                        Thread.sleep(1000);

                        connectCount = connectCount + 1;
                    }
                    retryCount = 0;
                }
            }

            String ssid = WifiUtils.getSSid(AppDelegate.getAppContext());
            checkConnSuccess = checkWiFiConnectState(ssid);

            String[] gateWayIps = getGateWayIp(context);
            // A check succeeds only if the current SSID equals apssid ignoring case and a gateway
            // address could be derived.
            checkConnSuccess = checkConnSuccess && gateWayIps != null;

            // 已经连上热点
            if (checkConnSuccess) {
                if (gateWayIps != null) {
                    Logc.d("uu== 已经连上热点,Ip地址:" + gateWayIps[0]);
                    if (onWiFiConnectListener != null) onWiFiConnectListener.onWiFiConnected(gateWayIps[0]);
                    // Ending this loop and parking the worker keeps the CONNECT step from running
                    // again.
                    running = false;
                    waitfor();
                } else {
                    Logc.d("uu== 已经连上热点:" + ssid + " 正在获取Ip地址:" + gateWayIps);
                }
            } else {
                Logc.e(retryCount + " uu== 未连上设备热点，当前连接WiFi:" + ssid + " 设备热点:" + apssid + " ip:"
                        + (gateWayIps != null && gateWayIps.length > 0 ? gateWayIps[0] : "") + " connected:" + checkConnSuccess
                        + " connApCount:" + connApCount + " ApCountTrigger:"
                        + (netWorkConnectListener == null ? "" : netWorkConnectListener.isconnApCountTrigger()));
            }
            // The rescan each pass only feeds a log line about whether the hotspot is still
            // visible. The comparison strips quotes and ignores case.
            boolean isexist = false;
            if (wifiUtil != null) {
                wifiUtil.WifiOpen();

                wifiUtil.WifiStartScan();
            }

            Thread.sleep(1000);
            list = wifiUtil.getScanResults();

            if (list != null) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    ScanResult scanResult = list.get(i);
                    if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {
                        String ssid_ = scanResult.SSID;
                        if (ssid_.replace("\"", "").equalsIgnoreCase(apssid)) {
                            isexist = true;
                        }
                    }
                }
            }
            if (!isexist) {
                Logc.e("uu== 设备热点已经不存在");
            }

            // After at least 10 failed checks while the phone is still on the router, that network
            // is disconnected. retryCount is set to 10, so the next failed check goes past 7 and
            // goes straight to the reconnect branch.
            if (connApCount >= 10 && !TextUtils.isEmpty(routerssid) && !TextUtils.isEmpty(ssid) && routerssid.equalsIgnoreCase(ssid)) {
                Logc.i("uu 依然连接的路由器，休息3秒后断开路由重新连接热点  " + routerssid);

                Thread.sleep(3000);

                wifiUtil.getConfiguration();
                int wifiItemId = wifiUtil.IsConfiguration("\"" + routerssid + "\"");
                wifiUtil.disconnect(wifiItemId);
                retryCount = 10;
            }
        }
    }

    @Override
    protected void connectRouter() throws InterruptedException {
        connWiFi(routerssid, routerpassword);
        int retryCount = 0;
        // Polls about once a second with no upper bound. It returns only on success, after parking
        // and stopping both threads, or when an interrupt during the sleep throws out to
        // process().
        while (true) {

            String ssid = WifiUtils.getSSid(context);
            boolean checkConnSuccess = !TextUtils.isEmpty(ssid) && ssid.equalsIgnoreCase(this.routerssid);
            String[] gateWayIps = getGateWayIp(context);
            checkConnSuccess = checkConnSuccess && gateWayIps != null;
            if (checkConnSuccess) {
                Logc.e("uu==========网畅通==== " + ssid + " " + gateWayIps[0] + "  router:" + routerssid + " apssid:" + apssid);
                if (gateWayIps != null) {
                    waitfor();
                    stop();
                    return;
                }
            }

            retryCount++;
            // Issues the router connect again after every 10 failed checks, roughly every 10 s.
            if (retryCount >= 10) {
                connWiFi(routerssid, routerpassword);
                retryCount = 0;
            }
            Thread.sleep(1000);
        }
    }

    /**
     * Returns true at once if the phone is already on ssid, ignoring case. With an empty password,
     * it reuses a saved configuration when IsConfiguration finds one for the quoted SSID, and
     * otherwise tries an open-network configuration. With a password, it builds a configuration
     * from the last scan in list and connects to its id.
     */
    private boolean connWiFi(String ssid, String password) {
        String connssid = WifiUtils.getSSid(AppDelegate.getAppContext());
        Logc.e("uu== ====connectWiFi 当前WIFI信息:" + connssid + " 目标热点:" + ssid);
        if (ssid != null && connssid != null && connssid.equalsIgnoreCase(ssid)) {
            return true;
        }
        if (TextUtils.isEmpty(password)) {

            wifiUtil.getConfiguration();
            int wifiItemId = wifiUtil.IsConfiguration("\"" + ssid + "\"");
            Logc.i("uu== ====connectWiFi wifiItemId:" + wifiItemId);
            // -1 is the value checked to mean that no saved configuration matched.
            if (wifiItemId != -1) {
                wifiUtil.addNetwork(ssid, password);
                if (wifiUtil.ConnectWifi(wifiItemId)) {
                    Logc.i("uu=====connectWiFi 正在连接指定WIFI:" + ssid + " wifiItemId:" + wifiItemId);
                } else {
                    Logc.i("uu=====connectWiFi 正在连接指定WIFI失败...:" + ssid + " wifiItemId:" + wifiItemId);
                }
            } else {
                // 先尝试按无密码热点连接
                if (connNoPassAp(ssid, "")) {
                    Logc.i("uu=====connectWiFi 经判断,已经连接WIFI:" + ssid);
                    return true;
                } else {
                    Logc.i("uu=====connectWiFi 正在连接的指定WIFI失败:" + ssid + " wifiItemId:" + wifiItemId);
                    wifiUtil.removeNetWork(wifiUtil.getWifiConfiguration("\"" + ssid + "\""));
                    wifiUtil.addNetwork(ssid, password);
                }
            }
        } else {
            if (!TextUtils.isEmpty(password)) {
                int configId = wifiUtil.AddWifiConfig(list, ssid, password);
                if (configId != -1) {
                    wifiUtil.getConfiguration();
                    if (wifiUtil.ConnectWifi(configId)) {
                        Logc.i("uu====connectWiFi正在连接有密码WIFI:" + ssid);
                    }
                    return true;
                } else {
                    Logc.i("uu====connectWiFi有密码WIFI连接失败:" + ssid);
                    return false;
                }
            } else {
                Logc.i("uu====connectWiFi WIFI密码不能为空:" + ssid);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts an open-network connect and reports true without checking the result; the polling in
     * connectWiFi() decides whether it worked.
     */
    private boolean connNoPassAp(String ssid, String password) {
        boolean checkConnSuccess = true;
        Logc.i("uu== ====connNoPassAp:" + ssid);
        connNoPass(password, ssid);
        return checkConnSuccess;
    }

    /**
     * False when either name is empty; otherwise a case-insensitive comparison with apssid.
     */
    private boolean checkWiFiConnectState(final String ssid) {
        return !TextUtils.isEmpty(apssid) && !TextUtils.isEmpty(ssid) && apssid.equalsIgnoreCase(ssid);
    }

    private void connNoPass(String password, String ssid) {
        WifiAdmin wifiAdmin = wifiUtil.getWifiAdmin();
        if (ssid != null) {
            int netId = wifiAdmin.addWifiConfig(list, password, ssid);
            Logc.i("uu== ====connNoPass:" + netId);
            if (netId != -1) {
                wifiAdmin.getConfiguration();
                wifiAdmin.ConnectWifi(netId);
            }
        }

    }

    /**
     * Uses WPA when a password is given and open security otherwise. Any exception from
     * processConn is caught, and the method returns false every time.
     */
    private boolean reConnAp(String ssid, String password) {


        WifiAutoConnectManager.WifiCipherType wifiCipherType = WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS;
        if(!TextUtils.isEmpty(password)){
            wifiCipherType = WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA;
        }

        try {
            wifiautoconnect.processConn(ssid, password, wifiCipherType);
        } catch (Exception e) {

        }

        return false;
    }

    private String[] getGateWayIp(Context context) {
        String localIp = IpUtils.getLocalIP(context);
        if (TextUtils.isEmpty(localIp)) return null;
        String[] group = localIp.split("\\.");
        String gateWay = group[0] + "." + group[1] + "." + group[2] + "." + "1";
        String broadcast = group[0] + "." + group[1] + "." + group[2] + "." + "255";
        if (gateWay.equalsIgnoreCase("0.0.0.1")) {
            return null;
        }
        return new String[] { gateWay, broadcast };
    }

    private boolean isInternet() {
        return connBaiduTest();
    }

    /**
     * Sends one GET to UdpSettings.internetCheckUrl() without following redirects, with 1 s
     * connect and read timeouts. It returns true only for HTTP 200 and false for any other code or
     * any exception, and the connection is disconnected in every case.
     */
    public static boolean connBaiduTest() {

        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(UdpSettings.internetCheckUrl());
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setInstanceFollowRedirects(false);
            urlConn.setConnectTimeout(1000);
            urlConn.setReadTimeout(1000);
            urlConn.setUseCaches(false);
            urlConn.connect();
            int responseCode = urlConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return false;
    }

}
