/*
 * Runs two setup paths at once for one device. A smartlink broadcast carries the SSID and
 * password, while ApConnUtil scans for the device's own access point, named by its broadcast name
 * plus type and subtype in hex. The required order is setSSID, setSSIDPassword, init, then
 * startConfig, because init creates the apTool that start uses. Scan results are collected by MAC
 * and reported together, and router switching and UDP SSID reports are passed on to apTool.
 * onComplete stamps this run's random bind code on the device and hands it to ModuleManager to
 * check the bind state.
 */
package com.calsalio.bind.logic.api.bind.modules.hybird;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.ApConnUtil;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.EasyLinkManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.Hashtable;

/**
 * 调起配置：
 * 设置SSID
 * 设置SSID密码
 * init
 * 设置startConfig
 * <p>
 * 停止配置：
 * stopConfig
 */
public class BybirdModuleImpl implements HybirdModuleFactory<DeviceProductBean>, ApCallBack<DeviceProductBean>, OnDeviceRecvSsidListener<UdpDeviceDataBean> {


    public static final int MODULEID_HYBIRD = 53;
    protected ApConnUtil apTool;
    /**
     * Set true once a device is found and reset in release; isAp returns it.
     */
    protected boolean isAp = false;
    /**
     * Discovered devices keyed by upper-case MAC.
     */
    private Hashtable<String, DeviceProductBean> discoverHashtable;
    private IDeviceDiscover<DeviceProductBean> onDiscovercallback;
    private EasyLinkManager hetsmartlink;
    private Context context;
    private DeviceProductBean device;
    private String ssid;
    private String pass;
    /**
     * Bind code from the last start; stays null until start has run.
     */
    private String randomString = null;
    private SSidInfoBean sSidInfoBean;

    public BybirdModuleImpl(Context context) {
        this.context = context;
        this.discoverHashtable = new Hashtable<>();
        this.hetsmartlink = new EasyLinkManager(context);
    }

    @Override
    public void startConfig() throws Exception {
        start();
    }

    private void start() {
        if (hetsmartlink == null) {
            Logc.i("HeTSmartlinkImpl module init failed.");
            return;
        }
        // Only the password is checked: a null password stops the run before anything starts,
        // while a null SSID does not.
        if (pass == null) {
            Logc.i("WiFi's password is null");
            return;
        }

        Log.i("HeTSmartlinkImpl", "uu## HeTSmartlinkImpl.startConfig ssid=" + ssid);
        hetsmartlink.startConfig();

        // A new eight-character code for each start. It goes to apTool, and onComplete later
        // writes it onto the device as its bind code.
        randomString = Utils.getEightRandomString();
        Logc.e("===生成绑定随机码：" + randomString);
        apTool.setRandom(randomString);
        // Clearing before the scan drops devices found in an earlier run.
        discoverHashtable.clear();
        apTool.scan();
        if (onDiscovercallback != null) {
            onDiscovercallback.onStartScan();
        }
    }

    @Override
    public void stopConfig() {
        // Only the smartlink broadcast stops here; apTool keeps running until release.
        if (hetsmartlink != null) hetsmartlink.release();
    }

    @Override
    public void setSSID(String ssid) {
        this.ssid = ssid;
        // In the shown code the field is read only by the log line in start; the smartlink manager
        // keeps its own copy.
        if (hetsmartlink != null) {
            hetsmartlink.setSsid(ssid);
        }
    }

    @Override
    public void setSSIDPassword(String password) {
        this.pass = password;
        if (hetsmartlink != null) {
            hetsmartlink.setPassword(password);
        }
    }

    /**
     * Appends device type and subtype as lower-case hex, each padded to at least two digits.
     * Example: "HET", 1, 26 gives "HET011a". Values above 255 give more digits.
     */
    private String getFilter(String ssidName, int typeId, int subtypeId) {
        StringBuilder sb = new StringBuilder(ssidName);
        String str = Integer.toHexString(typeId);
        if (str.length() <= 1) sb.append("0");
        sb.append(str);
        str = Integer.toHexString(subtypeId);
        if (str.length() <= 1) sb.append("0");
        sb.append(str);
        return sb.toString();
    }

    /**
     * 初始化模块
     *
     * @throws Exception
     */
    @Override
    public boolean init(DeviceProductBean data, IDeviceDiscover<DeviceProductBean> callback, Context context, Object router) throws Exception {
        this.context = context;
        device = data;
        this.onDiscovercallback = callback;

        String ssidName = data.getRadioCastName();

        apTool = new ApConnUtil(context);
        // Registers this object with ModuleManager so that onResult receives the device's
        // SSID-received reports.
        ModuleManager.getInstance().setOnDeviceRecvSsidListener(this);

        // 广播名后接两位十六进制的设备大类和小类
        apTool.setFilter(getFilter(ssidName, data.getDeviceTypeId(), data.getDeviceSubtypeId()));
        apTool.setDevice(data);
        apTool.setApCallBack(this);


        // Router credentials are taken only from an SSidInfoBean; any other object is ignored.
        if (router != null && router instanceof SSidInfoBean) {
            sSidInfoBean = (SSidInfoBean) router;
            apTool.setMainSsisPassword(sSidInfoBean.getPass());
            apTool.setmRouterSsid(sSidInfoBean.getSsid());
        }

        apTool.init();
        return false;
    }

    @Override
    public void switchRouter(IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean data) {
        if (data != null && data.getRouter() != null && !TextUtils.isEmpty(data.getRouter().getSsid())) {
            apTool.setmRouterSsid(data.getRouter().getSsid());
            apTool.setMainSsisPassword(data.getRouter().getPass());
        }
        // Uses the scan result's SSID when there is one, and falls back to the stored AP SSID
        // otherwise.
        apTool.bind(data.getScanResult() != null ? data.getScanResult().SSID : data.getApSsid(), data.getApPassword());
    }

    @Override
    public void release() {
        stopConfig();
        System.out.println("uu BybirdModuleImpl.release");
        if (apTool != null) {
            apTool.release();
        }
        isAp = false;
    }

    @Override
    public boolean isAp() {
        return isAp;
    }

   /**
    * Runs on each new scan result. It stops the smartlink broadcast, switches to AP mode and
    * reports every device collected so far, so each later result reports the whole table again.
    */
   private void notifyDevice() {
        stopConfig();
        isAp = true;
        if (discoverHashtable != null && discoverHashtable.size() > 0) {
            DeviceProductBean[] devices = new DeviceProductBean[discoverHashtable.size()];
            discoverHashtable.values().toArray(devices);
            if (devices.length > 0 && onDiscovercallback != null) {
                System.out.println("BleDevice.scanSucess:" + discoverHashtable.toString());
                onDiscovercallback.onDiscover(devices);
            } else {
                notifyScanFailed(new Exception("Ap devices.length <= 0 or onDiscovercallback is null"));
            }
        }
    }

    private void notifyScanFailed(Throwable throwable) {
        if (onDiscovercallback != null) {
            onDiscovercallback.onScanFailed(throwable);
        }
    }

    @Override
    public int getModuleId() {
        // Same value as MODULEID_HYBIRD.
        return 53;
    }

    @Override
    public void onScanResult(DeviceProductBean data) {
        if (data != null) {
            if(!TextUtils.isEmpty(data.getDeviceMacAddr())){
                // The key is the upper-cased MAC, so one device seen with different letter case is
                // stored once. Results without a MAC are dropped.
                discoverHashtable.put(data.getDeviceMacAddr().toUpperCase(), data);
                notifyDevice();
            }
        }
    }
    @Override
    public void onFailed(String msg) {
        Logc.e("======BybirdModuleImpl  onFailed " + msg);
        notifyScanFailed(new Exception(msg));
    }

    @Override
    public void onComplete() {

        // If start never ran, the device keeps whatever bind code it already had.
        if (randomString != null) {
            device.setBindCode(randomString);
        }

        Logc.e("uu ======onComplete " + randomString);

        // ModuleManager takes over from here to check whether the AP bind succeeded.
        ModuleManager.getInstance().forApToCheckBindState(device);
    }

    @Override
    public void onResult(UdpDeviceDataBean data) {

        if (apTool != null) {
            // The UDP report goes to apTool, and the MAC it carries replaces the one on the device
            // being bound.
            apTool.recv8200(data);
            if (device != null) {
                device.setDeviceMacAddr(data.getDeviceMac());
            }
        }

    }

    @Override
    public void onConnecting(MessgeModel msg) {
    }


    public static BybirdModuleImpl initialize(Context context) {
        return new BybirdModuleImpl(context);
    }
}
