/*
 * Drives a soft-AP binding flow. It scans for access points and turns each matching one into a
 * device bean for the callback. It then joins the chosen device hotspot, repeatedly sends the
 * router credentials to that hotspot's gateway, and finally rejoins the router and waits for
 * internet before reporting completion. Progress is tracked in bindStep, in a main-looper handler
 * that rechecks the connection every 5 seconds, and in two worker threads: one sends, one waits
 * for the router. The device template, callback, filter, router SSID and password, and random must
 * be set before scan and bind, because the scan listener and the sending body read them.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.List;

public class HetApConnUtil {

    private Context context;
    private WiFiConnTool wiFiConnTool;
    /**
     * Latest list from the scan listener. connectWiFi passes it to connectNewNetwork and reads its
     * size, so a scan callback must have arrived before any connection attempt.
     */
    private List<ScanResult> scanResults;
    private String mRouterSsid;//路由器SSID
    private String mRouterPassword;//路由器PWD

    /**
     * Template that is cloned once for each access point reported to the callback.
     */
    private DeviceProductBean device;//格式化后的数据格式|
    private ApCallBack<DeviceProductBean> apCallBack;
    private List<WifiConfiguration> configurations;
    /**
     * Hotspot SSID stored by bind and compared case-insensitively with the current SSID.
     */
    private String ap;//AP信息
    private String appassword;//AP密码
    /**
     * When null, every SSID passes; otherwise an SSID must contain it, ignoring case.
     */
    private String filter = null;
    /**
     * 0 means idle, 1 is set by bind while joining the hotspot, and 2 is set once sending starts.
     * scan does nothing while it is above 0.
     */
    private int bindStep = 0;
    /**
     * Sending thread, which loops until it is interrupted by interupt0100thread.
     */
    private Thread thread0100 = null;
    /**
     * Thread that rejoins the router and waits for internet before calling onComplete.
     */
    private Thread threadCheckDone = null;
    /**
     * Lets recv8200 act only once until init or release clears it.
     */
    private boolean isRecv8200 = false;
    /**
     * Passed into the body builder when sending starts, so it must be set before that.
     */
    private String random = null;

    public HetApConnUtil(Context context) {
        this.context = context;
        wiFiConnTool = new WiFiConnTool(context.getApplicationContext());
        wiFiConnTool.setOnScanResultsListener(new WiFiConnTool.OnWifiScanResultsListener() {
            @Override
            public void onWifiScanResults(List<ScanResult> scanResults, List<WifiConfiguration> configurations) {
                //当前队列wifi路由器|收到wifi路由器回调
                HetApConnUtil.this.scanResults = scanResults;
                HetApConnUtil.this.configurations = configurations;
                //过滤|数据转换|
                ScanResult tempScanResult;
                // Walks the list from last to first and reports each accepted access point
                // separately, so one scan can produce several onScanResult calls.
                for (int i = scanResults.size() - 1; i >= 0; i--) {
                    tempScanResult = scanResults.get(i);
                    if (tempScanResult != null && !TextUtils.isEmpty(tempScanResult.SSID)) {
                        String ap = tempScanResult.SSID;
                        if (filter != null) {//过滤
                            if (!(ap.toUpperCase().contains(filter.toUpperCase()))) {
                                continue;
                            }
                        }
                        // Without a callback or a template there is nothing to report, so every
                        // entry is skipped.
                        if (apCallBack == null || device == null) {
                            continue;
                        }
                        // The clone keeps the template untouched. The type ids are reset to 0 and
                        // then filled in by parseDeviceType.
                        DeviceProductBean deviceProductBean = device.clone();
                        deviceProductBean.setScanResult(tempScanResult);//补充data
                        deviceProductBean.setDeviceTypeId(0);
                        deviceProductBean.setDeviceSubtypeId(0);
                        deviceProductBean.setApSsid(tempScanResult.SSID);
                        // The colons are stripped from the BSSID, so "aa:bb:cc:dd:ee:ff" becomes
                        // "aabbccddeeff"; that value is also used as the product code.
                        deviceProductBean.setDeviceMacAddr(tempScanResult.BSSID.replaceAll(":", ""));
                        deviceProductBean.setProductName(tempScanResult.SSID);
                        deviceProductBean.setProductCode(deviceProductBean.getDeviceMacAddr());
                        // Only SSIDs whose second part parses as hex type ids are reported.
                        if (parseDeviceType(deviceProductBean, tempScanResult.SSID)) {
                            apCallBack.onScanResult(deviceProductBean);
                        }
                    }
                }
            }
        });
        wiFiConnTool.setOnWifiConnectingListener(new WiFiConnTool.OnWifiConnectintListener() {
            @Override
            public void onWifiAuth(WifiInfo info, boolean isConnect) {
                System.out.println("uu ########################## onWifiAuth " + info.getSSID());
            }

            @Override
            public void onWifiConnecting(WifiInfo info, boolean isConnect) {
                System.out.println("uu ########################## onWifiConnecting " + info.getSSID());
            }

            // This also fires when the router is rejoined; checkApIsConnected then finds that the
            // SSID differs from ap and returns false, so no sending starts.
            @Override
            public void onWifiSuccess(WifiInfo info, boolean isConnect) {
                System.out.println("uu ########################## onWifiSuccess " + info.getSSID());
                if (info != null) {
                    checkApIsConnected();
                }
            }

            @Override
            public void onWifiPWDError(WifiConfiguration configuration) {
                System.out.println("uu ########################## configuration " + configuration.SSID);
            }
        });
    }

    /**
     * Clears the bind state so that scan works again and recv8200 can act again.
     */
    public void init() {
        isRecv8200 = false;
        bindStep = 0;
    }

    /**
     * Ignored once bind has started. Otherwise it turns Wi-Fi on and scans with a 1000 cycle.
     */
    public void scan() {
        if(bindStep>0){
            return;
        }
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu==== start scan...");
        wiFiConnTool.wifiOpen();
        wiFiConnTool.setScanCycle(1000);
        wiFiConnTool.startScanMode();
    }

    private ScanResult getScanResult(String ssid) {
        return wiFiConnTool.getScanResult(ssid);
    }

    private WifiConfiguration getWifiConfiguration(String ssid) {
        return wiFiConnTool.getWifiConfiguration(ssid);
    }
    public void setDevice(DeviceProductBean device) {
        this.device = device;
    }

    /**
     * Cancels the pending hotspot check, stops both threads and the scan receiver, and tries to
     * rejoin the router. scan and bind use wiFiConnTool, which is null afterwards.
     */
    public void release() {
        handler.removeCallbacks(runnable);
        if (threadCheckDone != null) {
            threadCheckDone.interrupt();
            threadCheckDone = null;
        }
        if (wiFiConnTool != null) {
            //关闭扫描
            wiFiConnTool.closeReceiver();
            // Runs before wiFiConnTool is nulled, because connectWiFi uses it.
            connectWiFi(mRouterSsid, mRouterPassword);
            wiFiConnTool = null;
        }
        interupt0100thread();
        isRecv8200 = false;
        bindStep = 0;
        System.out.println("uu ########################## release");
    }

    private void interupt0100thread(){
        System.out.println("########################## interupt0100thread");
        if(thread0100!=null){
            thread0100.interrupt();
            thread0100 = null;
        }
    }

    /**
     * Only the first call after init or release has any effect. It copies a non-empty MAC onto the
     * current device, stops the sending thread and starts the wait for the router.
     */
    public void recv8200(UdpDeviceDataBean data) {
        if(!isRecv8200){
            isRecv8200 = true;
            if(data!=null&&!TextUtils.isEmpty(data.getDeviceMac())){
                if(ModuleManager.getInstance().getCurrentDevice()!=null){
                    ModuleManager.getInstance().getCurrentDevice().setDeviceMacAddr(data.getDeviceMac());
                }
            }
            System.err.println("uu ########################## recv8200");
            interupt0100thread();
            notifyReturnNetDone();
        }
    }

    private void notifyReturnNetDone(){

        // Any earlier wait thread is interrupted, so only one wait runs at a time.
        if (threadCheckDone != null) {
            threadCheckDone.interrupt();
            threadCheckDone = null;
        }
        if (threadCheckDone == null) {
            threadCheckDone = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connectWiFi(mRouterSsid, mRouterPassword);
                        int count = 0;
                        // 等待回到路由器并可上网，每10秒重试一次连接
                        while (apCallBack == null || !WiFiConnTool.isInternet()) {
                            count++;
                            if(count>=10){
                                connectWiFi(mRouterSsid, mRouterPassword);
                                count=0;
                            }
                            Thread.sleep(1000);
                        }
                        interupt0100thread();
                        // onComplete runs on this worker thread, not on the main thread.
                        apCallBack.onComplete();
                        if (threadCheckDone != null) {
                            threadCheckDone.interrupt();
                            threadCheckDone = null;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });
            threadCheckDone.setName("notifyReturnNetDone");
            threadCheckDone.start();
        }
    }


    /**
     * 解析设备类型
     */
    private boolean parseDeviceType(DeviceProductBean sampleDevice, String ap) {
        //HOME_XXXX_YYY
        if (TextUtils.isEmpty(ap)) {
            return false;
        }
        // Example: "HOME_A105FF" gives str[1] = "A105FF". The type is hex "A105" = 41221 and the
        // subtype is hex "F" = 15; the character at index 4 is skipped. "HOME" alone gives one
        // part and returns false.
        String str[] = ap.split("_");
        if (str == null || str.length <= 1) {
            return false;
        }
        ap = str[1];
        // At least 6 characters are needed, because substring(5, 6) reads index 5.
        if (ap.length() < 6) {//HOME_A105FF"
            return false;
        }
        String deviceTypeId = ap.substring(0, 4);
        String deviceSubtypeId = ap.substring(5, 6);
        // A non-hex part throws, the method returns false, and the ids stay at 0 from the scan
        // listener.
        try {
            int typeInt = Integer.parseInt(deviceTypeId, 16);
            int subInt = Integer.parseInt(deviceSubtypeId, 16);
            sampleDevice.setDeviceTypeId(typeInt);
            sampleDevice.setDeviceSubtypeId(subInt);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void backMainSSID() {
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu ======切换回路由器 " + mRouterSsid + " " + (TextUtils.isEmpty(mRouterPassword) ? "" : "***"));
        // Goes through connect, so an empty router SSID is ignored.
        connect(mRouterSsid, mRouterPassword);
    }

    /**
     * 添加设备
     *
     * @param ap
     * @param appassword
     */
    public void bind(String ap, String appassword) {
        // Scanning stops, the hotspot join starts, and the first connection check is scheduled 5
        // seconds later.
        wiFiConnTool.stopScanMode();
        this.ap = ap;
        this.appassword = appassword;
        //连接设备
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu ======开始连接设备热点 " + ap);
        connect(ap, appassword);
        bindStep = 1;
        handler.postDelayed(runnable, 5000);
    }

    /**
     * An empty SSID is ignored; otherwise connectWiFi decides whether to switch.
     */
    public void connect(String ssid, String password) {
        if(TextUtils.isEmpty(ssid)){
            return;
        }
        connectWiFi(ssid, password);
    }

    /**
     * Called by the success listener and by the polling runnable. On a case-insensitive match it
     * cancels further polling and starts sending.
     */
    private boolean checkApIsConnected() {
        String ssid = WifiUtils.getSSid(context);
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu====== checkWiFiConnectState 当前连接WiFi:" + ssid + " 目标WIFI:" + ap);
        if (!TextUtils.isEmpty(ap) && !TextUtils.isEmpty(ssid) && ap.equalsIgnoreCase(ssid)) {
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu ======成功连接热点 " + ap + " 当前连接WiFi:" + ssid);
            handler.removeCallbacks(runnable);
            do8100Command();
            return true;
        }
        return false;
    }

    /**
     * Main-looper handler, so the runnable below runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every 5 seconds: if another network is joined, retry the hotspot. If the hotspot is joined,
     * checkApIsConnected starts sending and polling stops. If either SSID is empty, it just
     * reschedules.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String ssid = WifiUtils.getSSid(context);
            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu====== checkWiFiConnectState 当前连接WiFi:" + ssid + " 目标WIFI:" + ap);
            if (!TextUtils.isEmpty(ap) && !TextUtils.isEmpty(ssid)) {
                if (!ap.equalsIgnoreCase(ssid)) {
                    connect(ap, appassword);
                } else if (checkApIsConnected()) {
                    return;
                }
            }
            handler.postDelayed(runnable, 5000);
        }
    };

    /**
     * 连接
     *
     * @param ssid
     * @param password
     * @return
     */
    private boolean connectWiFi(String ssid, String password) {
        // Returns true without reconnecting when already on the target SSID, ignoring case;
        // otherwise it delegates with the latest scan list.
        String currentSsid = WifiUtils.getSSid(context);
        if (ssid != null && currentSsid != null && currentSsid.equalsIgnoreCase(ssid)) {
            return true;
        }
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu ====connectWiFi 当前WIFI信息,SSID:" + ssid + " PASS:" + (TextUtils.isEmpty(password) ? "" : "***")+" size:"+scanResults.size());
        return wiFiConnTool.connectNewNetwork(scanResults, ssid, password);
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

    private String getGateWayIp() {
        try {
            String broadcastStr = IpUtils.getBroadcast();

            if (TextUtils.isEmpty(broadcastStr)) {
                return null;
            }
            String[] dataStr = broadcastStr.split("\\.");
            return dataStr[0] + "." + dataStr[1] + "." + dataStr[2] + ".1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bindStep becomes 2, and the body is built once from the current random and router
     * credentials. The thread sends it to the gateway every 2 seconds, resolving the IP again each
     * round while it is empty. It stops only when interrupted, because the interrupt makes
     * Thread.sleep throw.
     */
    private void do8100Command() {
        interupt0100thread();
        bindStep = 2;
        final byte body[] = Utils.getWiFiInFoBody(random,mRouterSsid, mRouterPassword);
        thread0100 = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String ip = getGateWayIp();
                    while (true) {
                        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu do8100Command######## ip " + ip);
                        if (!TextUtils.isEmpty(ip)) {
                            ModuleManager.getInstance().send8100(ip, body);
                        } else {
                            ip = getGateWayIp();
                        }
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    System.out.println("uu ########################## do8100Command.InterruptedException "+(e==null?"":e.getMessage()));
                }
            }
        });
        thread0100.setName("do0100Command");
        thread0100.start();
    }

    /**
     * Read only when do8100Command builds the body, so it must be set before the hotspot is
     * joined.
     */
    public void setRandom(String random) {
        this.random = random;
    }

}
