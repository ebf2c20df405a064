/*
 * Registers one broadcast receiver at construction for scan results, network state and supplicant
 * state, and forwards each to whichever of the two listeners is set. Scanning is a loop on the
 * main-thread Handler: startScanMode posts scanTask, which requests a scan and reposts itself
 * every scanCycle ms while the scanning flag holds. connectNewNetwork picks security from the
 * matching scan result and joins through WifiConfigs. closeReceiver ends both the loop and the
 * registration, so each instance needs it once done. isInternet is a static, blocking reachability
 * probe against the app host.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Scans WiFi in cycles and reports the results and the join states of the phone.
 */
public class WiFiConnTool {

    /**
     * Given the whole scan list and the saved networks each time the system announces new scan
     * results.
     */
    public interface OnWifiScanResultsListener {
        void onWifiScanResults(List<ScanResult> scanResults, List<WifiConfiguration> configurations);
    }

    /**
     * Join progress mapped from network-state and supplicant broadcasts; the boolean is true only
     * in onWifiSuccess.
     */
    public interface OnWifiConnectintListener {
        void onWifiAuth(WifiInfo info, boolean isConnect);

        void onWifiConnecting(WifiInfo info, boolean isConnect);

        void onWifiSuccess(WifiInfo info, boolean isConnect);

        void onWifiPWDError(WifiConfiguration configuration);
    }

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Bound to the main looper, so scanTask and its reposts run on the UI thread whichever thread
     * calls startScanMode.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnWifiScanResultsListener onScanResultsListener;
    private OnWifiConnectintListener onWifiConnectingListener;
    /**
     * Milliseconds between scan requests; read at each repost, so setScanCycle takes effect from
     * the next cycle.
     */
    private int scanCycle = 3000;
    /**
     * Checked by scanTask on each run; clearing it ends the loop even if a post is already queued.
     */
    private boolean scanning;
    /**
     * Lets closeReceiver unregister at most once.
     */
    private boolean registered;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while scanning; with scanCycle 3000, scans start at 0, 3 s,
            // 6 s and so on until stopScanMode.
            if (scanning) {
                wifiManager.startScan();
                handler.postDelayed(this, scanCycle);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                if (onScanResultsListener != null) {
                    // Results are read from WifiManager at delivery time, not from the intent.
                    onScanResultsListener.onWifiScanResults(wifiManager.getScanResults(), wifiManager.getConfiguredNetworks());
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A state change without a network info extra, or with no listener set, is
                // dropped.
                if (info == null || onWifiConnectingListener == null) {
                    return;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                NetworkInfo.DetailedState state = info.getDetailedState();
                // Other detailed states, such as DISCONNECTED, produce no callback.
                if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
                    onWifiConnectingListener.onWifiAuth(wifiInfo, false);
                } else if (state == NetworkInfo.DetailedState.CONNECTING || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    onWifiConnectingListener.onWifiConnecting(wifiInfo, false);
                } else if (state == NetworkInfo.DetailedState.CONNECTED) {
                    onWifiConnectingListener.onWifiSuccess(wifiInfo, true);
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // Defaults to 0 when the extra is missing, so only an explicit authentication
                // error is reported as a password fault.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                if (error == WifiManager.ERROR_AUTHENTICATING && onWifiConnectingListener != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Looks up the saved configuration of the network the phone is on now; null
                    // when there is no connection info or no saved match.
                    onWifiConnectingListener.onWifiPWDError(wifiInfo == null ? null : WifiConfigs.find(wifiManager, wifiInfo.getSSID()));
                }
            }
        }
    };

    /**
     * Registers the receiver at once, so every instance must later be closed with closeReceiver.
     */
    public WiFiConnTool(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void setOnScanResultsListener(OnWifiScanResultsListener listener) {
        this.onScanResultsListener = listener;
    }

    public void setOnWifiConnectingListener(OnWifiConnectintListener listener) {
        this.onWifiConnectingListener = listener;
    }

    public void wifiOpen() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void setScanCycle(int scanCycle) {
        this.scanCycle = scanCycle;
    }

    public void startScanMode() {
        scanning = true;
        // Removing first keeps a repeated start from running two scan loops side by side.
        handler.removeCallbacks(scanTask);
        // A plain post, so the first scan is requested without waiting a cycle.
        handler.post(scanTask);
    }

    public void stopScanMode() {
        scanning = false;
        handler.removeCallbacks(scanTask);
    }

    public ScanResult getScanResult(String ssid) {
        return WifiConfigs.find(wifiManager.getScanResults(), ssid);
    }

    public WifiConfiguration getWifiConfiguration(String ssid) {
        return WifiConfigs.find(wifiManager, ssid);
    }

    /**
     * Joins ssid with the security its scan result shows.
     */
    public boolean connectNewNetwork(List<ScanResult> scanResults, String ssid, String password) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        ScanResult r = WifiConfigs.find(scanResults, ssid);
        // With no scan result for ssid, the password decides: empty gives open, anything else WPA.
        int security = WifiConfigs.security(r == null ? null : r.capabilities, password);
        // False when addNetwork fails with -1 or enableNetwork refuses.
        return WifiConfigs.connect(wifiManager, WifiConfigs.add(wifiManager, ssid, password, security));
    }

    public void closeReceiver() {
        // The scan loop is stopped first so no scans are requested after the receiver goes.
        stopScanMode();
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }

    /**
     * Whether the cloud answers (any HTTP status) within 3 s.
     */
    public static boolean isInternet() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppGlobalHost.getHost()).openConnection();
            // Connect and read each get 3 s, so a slow reply can take up to about 6 s in total.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            // Any positive status, 404 or 500 included, counts as reachable.
            return conn.getResponseCode() > 0;
        } catch (Exception e) {
            // Timeouts and I/O failures land here; on Android's main thread the connect throws
            // NetworkOnMainThreadException, which also ends as false, so call it from a worker
            // thread.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
