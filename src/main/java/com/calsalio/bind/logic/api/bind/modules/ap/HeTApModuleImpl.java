/*
 * Runs AP-mode binding through ApConnUtil and ties it to ModuleManager for SSID-receipt events and
 * bind-state checks. init stores the product and listener, creates the ApConnUtil with the filter
 * and router credentials, and registers this object with ModuleManager so that UDP SSID-receipt
 * results reach onResult. startConfig generates an eight-character random bind code, hands it to
 * ApConnUtil, clears earlier results and scans; discoveries are keyed by upper-cased MAC and
 * reported cumulatively. switchRouter starts the bind. On completion, the bind code is stored on
 * the product and ModuleManager checks the bind state.
 */
package com.calsalio.bind.logic.api.bind.modules.ap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.type.ApModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.ApConnUtil;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.Hashtable;

public class HeTApModuleImpl implements ApModuleFactory<DeviceProductBean>, ApCallBack<DeviceProductBean>, OnDeviceRecvSsidListener<UdpDeviceDataBean> {

    /**
     * Module id returned by getModuleId.
     */
    public static final int HET_AP_MODULEID = 70;
    protected ApConnUtil apTool;
    /**
     * Bind code from the most recent startConfig; it is null until startConfig has run.
     */
    private String randomString = null;
    private Hashtable<String, DeviceProductBean> discoverHashtable = new Hashtable<>();
    private IDeviceDiscover<DeviceProductBean> onDiscovercallback;
    private DeviceProductBean device;
    private SSidInfoBean sSidInfoBean;


    public HeTApModuleImpl() {
    }


    /**
     * The context argument is ignored; ApConnUtil gets its context later, in init.
     */
    public HeTApModuleImpl(Context ctx) {
    }

    public static HeTApModuleImpl initialize() {
        return new HeTApModuleImpl();
    }

    @Override
    public void onConnecting(MessgeModel message) {
        if (onDiscovercallback != null) {
            onDiscovercallback.onConnecting(ModuleType.AP);
        }

    }

    @Override
    public void onScanResult(DeviceProductBean data) {
        if (data == null || TextUtils.isEmpty(data.getDeviceMacAddr())) return;
        // Keying by upper-cased MAC means a device reported twice keeps one entry, holding the
        // latest bean.
        discoverHashtable.put(data.getDeviceMacAddr().toUpperCase(), data);
        notifyDevice();
    }

    @Override
    public void onFailed(String m) {
        Logc.e("======HeTApModuleImpl  onFailed " + m);
        notifyScanFailed(new Exception(m));
    }


    @Override
    public void onComplete() {
        // The product receives the same random code that startConfig passed to
        // ApConnUtil.setRandom, so the bind-state check uses the code the device was given. device
        // is set only in init, so completion before init would fail.
        if (randomString != null) {
            device.setBindCode(randomString);
        }
        Logc.i("uu =====HeTApModuleImpl=onComplete " + randomString);
        ModuleManager.getInstance().forApToCheckBindState(device);

    }


    private void notifyDevice() {
        // Each call sends every device collected since the last startConfig, not just the new one.
        if (discoverHashtable != null && discoverHashtable.size() > 0) {
            DeviceProductBean[] devices = new DeviceProductBean[discoverHashtable.size()];
            discoverHashtable.values().toArray(devices);

            if (devices.length > 0 && onDiscovercallback != null) {
                Logc.e("[" + Thread.currentThread().getName() + "] HeTApModuleImpl.notifyDevice:");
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
    public void onResult(UdpDeviceDataBean obj) {
        if (apTool != null) {
            apTool.recv8200(obj);
            if (device != null) {
                device.setDeviceMacAddr(obj.getDeviceMac());
            }
        }
    }

    @Override
    public boolean init(DeviceProductBean data, IDeviceDiscover<DeviceProductBean> onDiscovercallback, Context context, Object router) throws Exception {
        //初始化参数
        this.device = data;
        this.onDiscovercallback = onDiscovercallback;
        String filter = data.getRadioCastName();
        apTool = new ApConnUtil(context);
        // Registering here is what routes SSID-receipt results from the UDP layer to onResult.
        ModuleManager.getInstance().setOnDeviceRecvSsidListener(this);
        // A null broadcast name skips setFilter entirely, leaving the filter to ApConnUtil.
        if (filter != null) {
            apTool.setFilter(filter);
        }
        apTool.setDevice(device);
        apTool.setApCallBack(this);
        if (router != null && router instanceof SSidInfoBean) {
            sSidInfoBean = (SSidInfoBean) router;
            apTool.setMainSsisPassword(sSidInfoBean.getPass());
            apTool.setmRouterSsid(sSidInfoBean.getSsid());
        }
        apTool.init();
        // Returns false on every path.
        return false;
    }

    /**
     * Builds ssid, then typeId as at least 4 lower-case hex digits, then subtypeId as at least 2.
     * For example ("HET_", 0x1A, 5) gives "HET_001a05". Longer hex values are appended without
     * padding.
     */
    private String getFilter(String ssid, int typeId, int subtypeId) {
        StringBuilder filter = new StringBuilder(ssid);
        // Integer.toHexString of a negative id gives eight hex digits, so negative ids get no
        // padding.
        String deviceTypeHex = Integer.toHexString(typeId);
        if (deviceTypeHex.length() <= 1) {
            filter.append("000");
        } else if (deviceTypeHex.length() == 2) {
            filter.append("00");
        } else if (deviceTypeHex.length() == 3) {
            filter.append("0");
        }
        filter.append(deviceTypeHex);

        String deviceSubTypeHex = Integer.toHexString(subtypeId);
        // For example, subtype 5 gives "5" and becomes "05", while 0x1F3 stays "1f3".
        if (deviceSubTypeHex.length() <= 1) {
            filter.append("0");
        }
        filter.append(deviceSubTypeHex);
        return filter.toString();
    }

    @Override
    public void switchRouter(IBindStatusCallback<DeviceProductBean> callback, DeviceProductBean data) {
        // Router credentials on data replace those from init only when their SSID is non-empty.
        if (data != null && data.getRouter() != null && !TextUtils.isEmpty(data.getRouter().getSsid())) {
            Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====switchRouter:" + data.getRouter().getSsid());
            apTool.setmRouterSsid(data.getRouter().getSsid());
            apTool.setMainSsisPassword(data.getRouter().getPass());
        }
        // Unlike ApModuleImpl, this always binds with the stored AP SSID and ignores any scan
        // result. data must be non-null here.
        apTool.bind(data.getApSsid(), data.getApPassword());
    }

    @Override
    public void release() {
        Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu HeTApModuleImpl.release");
        // Tolerates being called before init, when apTool is still null.
        if (apTool != null) {
            apTool.release();
        }
    }


    @Override
    public void startConfig() throws Exception {
        Log.i("HeTApModuleImpl", "uu## HeTApModuleImpl.startConfig");
        // A fresh code is made on every start, so restarting replaces the code that onComplete
        // will later write to the product.
        randomString = Utils.getEightRandomString();
        Logc.e("===生成绑定随机码：" + randomString);
        apTool.setRandom(randomString);
        // Clearing the table makes cumulative reports begin again for each new scan.
        discoverHashtable.clear();
        // apTool exists only after init, so startConfig before init throws NullPointerException.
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

    @Override
    public int getModuleId() {
        return HET_AP_MODULEID;
    }
}
