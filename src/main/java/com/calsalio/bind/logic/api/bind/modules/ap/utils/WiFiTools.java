/*
 * Runs access-point binding: it scans for device hotspots whose SSID contains the filter and
 * reports each one to the callback as a cloned product bean. After that it joins a chosen hotspot
 * and posts the home router's SSID, security type and password to the device over HTTP, then
 * switches the phone back to the router. Call init first, then the setters, then scan, bind and
 * finally release. bindStep blocks scan from the moment bind runs until backMainSSID resets it.
 * Failed posts are retried through the main-thread handler until release sets released.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.help.OnWiFiConnectListener;
import com.calsalio.bind.logic.api.bind.modules.ap.help.OnWiFiScanListener;
import com.calsalio.bind.logic.api.bind.modules.ap.help.WiFiHelper;
import com.calsalio.bind.logic.api.bind.modules.ap.help.WiFiHelperImpl;
import com.calsalio.bind.logic.api.bind.modules.ap.http.ApiApManager;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 配网工具类
 */
public class WiFiTools {

    /**
     * Receives each matching scan result and the connecting notice sent before the phone returns
     * to the router.
     */
    private ApCallBack<DeviceProductBean> apCallBack;
    private WiFiHelper wiFiHelper;
    /**
     * The match is a case-insensitive contains check, and a null filter lets every SSID through.
     */
    private String filter = "LSConfigure_";
    private List<ScanResult> list = new ArrayList<>();
    /**
     * Static, so this flag is shared by every instance: init sets it to true, while stopScan and
     * release clear it.
     */
    private static boolean isScanning = true;
    private String mRouterSsid;     // 保存手机当前连着的WiFi SSID
    private String mRouterPassword; // 保存手机当前连着的WiFi 密码
    /**
     * 0 while idle or scanning, and 1 from bind until backMainSSID puts it back to 0.
     */
    private int bindStep = 0;       // 绑定步骤
    private String mDeviceApWiFi;   // 当前连接的设备热点ssid
    /**
     * Set during the scan when an SSID equals mRouterSsid, ignoring case; doPost cannot send
     * anything without it.
     */
    private ScanResult mRouterScanResult;   //主路由
    private ScanResult mDeviceApScanResult; //绑定的设备AP
    private Context context;
    private DeviceProductBean device;
    /**
     * Checked by the failure branch of doHttp so that the retry loop stops after release.
     */
    private boolean released = false;

    /**
     * Uses the main looper, so retries and the delayed post run on the UI thread; message 1111
     * carries the form map for a retry.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1111) {
                if (msg.obj != null && msg.obj instanceof Map) {
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    doHttp(map);
                }
            }
            super.handleMessage(msg);
        }
    };

    public WiFiTools(Context context) {
        this.context = context;
    }

    /**
     * Must run before any other method that uses wiFiHelper; each call builds a new helper and
     * resets the step and flags.
     */
    public void init() {
        bindStep = 0;
        isScanning = true;
        released = false;
        wiFiHelper = new WiFiHelperImpl(context);
        wiFiHelper.setNetWorkConnectListener(HeTBindApi.getInstance().getBindApi().getOnNetworkListener());
    }

    public void setDevice(DeviceProductBean device) {
        this.device = device;
    }

    /**
     * removehandler calls backMainSSID, so releasing drops pending posts and reconnects the router
     * before the helper stops.
     */
    public void release() {
        wiFiHelper.setNetWorkConnectListener(null);
        isScanning = false;
        released = true;
        removehandler();
        wiFiHelper.stop();
    }

    /**
     * Passes the router credentials before scanning so that the helper can reconnect later in
     * connRouter.
     */
    public void scan() {
        if (bindStep > 0) return;
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "==== start scan...");
        wiFiHelper.setRouterSsid(mRouterSsid);
        wiFiHelper.setRouterPassword(mRouterPassword);
        wiFiHelper.startScan(new OnWiFiScanListener() {
            @Override
            public void onWiFiFound(ScanResult scanResult) {
                // A single result can set both the router match and the device match.
                if (!TextUtils.isEmpty(mRouterSsid) && mRouterSsid.equalsIgnoreCase(scanResult.SSID))
                    mRouterScanResult = scanResult;
                String resultSSID = scanResult.SSID;
                if (filter == null || (resultSSID.toUpperCase().contains(filter.toUpperCase()))) {
                    mDeviceApScanResult = scanResult;

                    if (apCallBack != null && device != null) {
                        // Each hit gets its own clone; a BSSID of "aa:bb:cc:dd:ee:ff" gives the
                        // MAC and product code "aabbccddeeff".
                        DeviceProductBean productBean = device.clone();
                        productBean.setScanResult(scanResult);
                        productBean.setDeviceMacAddr(scanResult.BSSID.replaceAll(":", ""));
                        productBean.setProductName(scanResult.SSID);
                        productBean.setProductCode(productBean.getDeviceMacAddr());
                        apCallBack.onScanResult(productBean);
                    }
                }
            }
        });
    }

    /**
     * 手机切回原来路由器
     */
    private void backMainSSID() {
        // The callback gets null here; resetting bindStep lets scan start again.
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "======切换回路由器 " + mRouterSsid);
        if (apCallBack != null) apCallBack.onConnecting(null);
        bindStep = 0;
        wiFiHelper.connRouter();
    }

    public void stopScan() {
        isScanning = false;
        wiFiHelper.stopScan();
    }

    public void bind(final String ssid, String password) {
        mDeviceApWiFi = ssid;
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "uu======开始连接设备热点 " + ssid);
        // When the phone is already on that hotspot the connect step is skipped, and both paths
        // post after a 3 s delay.
        if (WifiUtils.getSSid(context).equalsIgnoreCase(ssid)) {
            toDoHttp(ssid);
        } else {
            wiFiHelper.connect(ssid, password, new OnWiFiConnectListener() {
                @Override
                public void onWiFiConnected(String connectedSsid) {
                    toDoHttp(ssid);
                }
            });
        }
        // Set as soon as the connection is requested, before it completes, so a scan started
        // meanwhile is ignored.
        bindStep = 1;
    }

    /**
     * Because WPA2 contains WPA, "[WPA-PSK][WPA2-PSK]" returns 4, "[WPA-PSK]" returns 2, "[WEP]"
     * returns 1 and "[ESS]" returns 0.
     */
    public int getSecurity(String capabilities) {
        if (capabilities != null) {
            if (capabilities.toUpperCase().contains("WEP")) {
                return 1;//wep
            } else if (capabilities.toUpperCase().contains("WPA")) {
                if (capabilities.toUpperCase().contains("WPA2")) {
                    return 4;//wpa-wpa2
                }
                return 2;//wpa
            } else if (capabilities.toUpperCase().contains("WPA2")) {
                return 4;//wpa2
            } else {
                return 0;//none
            }
        } else
            return 0;
    }

    /**
     * The key fields are added only for WPA/WPA2 with a non-empty password; WEP and open networks
     * add nothing.
     */
    private void doParams(Map<String, String> map, String password, int security) {
        if (security == 1) {//WEP
            //not supported
        } else if (security == 2 || security == 4) {//WPA|WPA2
            if (!TextUtils.isEmpty(password)) {
                map.put("WifiRepeater_ciphersuite", "2");
                map.put("WifiRepeater_format", "0");
                map.put("WifiRepeater_key", password);
            }
        }
    }

    private void doPost(String ssid) {
        // Without the router's scan result there is no security type to send, so the phone goes
        // straight back to the router.
        if (mRouterScanResult == null) {
            Logc.w("======router scan result missing for " + mRouterSsid);
            backMainSSID();
            return;
        }
        int security = getSecurity(mRouterScanResult.capabilities);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Setting_value", "4");
        map.put("WifiRepeater_WANAcceesType", "1");
        map.put("WifiRepeater_ssid", mRouterScanResult.SSID);
        // An empty password sends method "0" whatever the router's real security is.
        map.put("WifiRepeater_Encryptionmethod", TextUtils.isEmpty(mRouterPassword) ? "0" : String.valueOf(security));
        doParams(map, mRouterPassword, security);
        // Put last so that the LinkedHashMap keeps it after the Wi-Fi fields.
        map.put("garbage", "fuck must satisfy 100 bytes,come on baby.hit you,beat you wahahahahah...go fake off........");
        // 日志中隐藏路由器密码
        Map<String, String> logMap = new LinkedHashMap<>(map);
        if (logMap.containsKey("WifiRepeater_key")) logMap.put("WifiRepeater_key", "***");
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "======-----开始doPost: " + logMap.toString());
        doHttp(map);
    }

    private void doHttp(final Map<String, String> map) {
        // On success the router is reconnected; on failure the same map is posted again after 1 s,
        // with no limit on retries.
        ApiApManager.getInstance().doPostForAp(map).subscribe(responseBody -> {
            try {
                // string() reads and consumes the body, and can throw IOException.
                Logc.w("======HTTP POST 请求成功: " + responseBody.string());
            } catch (IOException e) {
                e.printStackTrace();
            }
            backMainSSID();
        }, throwable -> {
            Logc.w("======-----请求返回失败,返回码:" + throwable.getMessage());
            if (released) return;
            Message msg = Message.obtain();
            msg.obj = map;
            msg.what = 1111;
            handler.sendMessageDelayed(msg, 1000);
        });
    }

    private void removehandler() {
        // Clears every pending retry and delayed doPost before the reconnect.
        handler.removeCallbacksAndMessages(null);
        backMainSSID();
    }

    public void setmRouterSsid(String mRouterSsid) {
        this.mRouterSsid = mRouterSsid;
    }

    public void setMainSsisPassword(String mRouterPassword) {
        this.mRouterPassword = mRouterPassword;
    }

    public void setApCallBack(ApCallBack<DeviceProductBean> apCallBack) {
        this.apCallBack = apCallBack;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    private void toDoHttp(final String apWiFi) {
        // Waits 3 s after joining the hotspot before posting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doPost(apWiFi);
            }
        }, 3000);
    }
}
