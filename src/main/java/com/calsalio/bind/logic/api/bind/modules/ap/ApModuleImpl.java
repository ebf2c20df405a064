/*
 * Drives AP-mode device configuration through WiFiTools and relays its callbacks to a discovery
 * listener. init must run first: it stores the product, listener and context, builds a WiFiTools
 * with the product's broadcast-name filter and any router credentials, and registers this object
 * as its callback. startConfig then scans. Scan results are collected by upper-cased MAC and
 * re-reported as the full array each time. switchRouter passes router credentials and the AP SSID
 * to WiFiTools to bind, and WiFiTools failures reach the listener as onScanFailed.
 */
package com.calsalio.bind.logic.api.bind.modules.ap;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.type.ApModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WiFiTools;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.util.Hashtable;

public class ApModuleImpl implements ApModuleFactory<DeviceProductBean>, ApCallBack<DeviceProductBean> {

    protected WiFiTools apTool;
    /**
     * Keyed by upper-cased MAC, so repeated reports of the same device replace the earlier bean
     * instead of adding a duplicate.
     */
    private Hashtable<String, DeviceProductBean> discoverHashtable = new Hashtable<String, DeviceProductBean>();
    private IDeviceDiscover<DeviceProductBean> onDiscovercallback;
    private Context context;
    private DeviceProductBean device;
    private SSidInfoBean sSidInfoBean;

    @Override
    public void startConfig() throws Exception {
        // apTool is created only in init, so calling this before init throws NullPointerException.
        apTool.scan();
        if (onDiscovercallback != null) {
            onDiscovercallback.onStartScan();
        }
    }

    @Override
    public void stopConfig() {
        if (apTool != null) {
            apTool.stopScan();
        }
    }


    /**
     * The context argument is not used, and the returned instance has no WiFiTools until init
     * runs.
     */
    public static ApModuleImpl initialize(final Context ctx) {
        return new ApModuleImpl();
    }


    @Override
    public boolean init(DeviceProductBean data, IDeviceDiscover<DeviceProductBean> onDiscovercallback, Context context, Object router) throws Exception {
        this.context = context;
        this.device = data;
        this.onDiscovercallback = onDiscovercallback;
        String filter = data.getRadioCastName();
        apTool = new WiFiTools(context);
        apTool.setFilter(filter);
        apTool.setDevice(device);
        apTool.setApCallBack(this);
        // Credentials are set only when router is an SSidInfoBean; a null router or any other type
        // is ignored.
        if (router != null && router instanceof SSidInfoBean) {
            sSidInfoBean = (SSidInfoBean) router;
            apTool.setMainSsisPassword(sSidInfoBean.getPass());
            apTool.setmRouterSsid(sSidInfoBean.getSsid());
        }
        apTool.init();
        // Returns false on every path.
        return false;
    }

    @Override
    public void switchRouter(IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean data) {
        // Router credentials on data replace those given at init, but only when their SSID is
        // non-empty.
        if (data != null && data.getRouter() != null && !TextUtils.isEmpty(data.getRouter().getSsid())) {
            apTool.setmRouterSsid(data.getRouter().getSsid());
            apTool.setMainSsisPassword(data.getRouter().getPass());
        }
        // An SSID from a scan result takes precedence over the stored AP SSID. data must be
        // non-null here, because its getters are called without a check.
        apTool.bind(data.getScanResult() != null ? data.getScanResult().SSID : data.getApSsid(), data.getApPassword());
    }

    @Override
    public void release() {
        apTool.release();
    }


    private void notifyDevice() {
        // Nothing is sent while the table is empty; otherwise every device found so far is sent,
        // so the listener receives a cumulative array.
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
    public void onConnecting(MessgeModel message) {

        if (onDiscovercallback != null) {
            onDiscovercallback.onConnecting(ModuleType.AP);
        }

    }

    @Override
    public void onScanResult(DeviceProductBean data) {
        // Beans without a MAC are dropped because the MAC is the table key; for example
        // "ac:cf:23:01:02:03" and "AC:CF:23:01:02:03" end up in one entry.
        if (data == null || TextUtils.isEmpty(data.getDeviceMacAddr())) return;
        discoverHashtable.put(data.getDeviceMacAddr().toUpperCase(), data);
        notifyDevice();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFailed(String message) {
        Logc.e(Logc.HetLogRecordTag.WIFI_EX_LOG, "======ApModuleImpl  onFailed " + message);
        notifyScanFailed(new Exception(message));
    }

    @Override
    public int getModuleId() {
        // Fixed module id 9, which is distinct from the 70 used by HeTApModuleImpl.
        return 9;
    }
}
