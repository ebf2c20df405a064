/*
 * Acts as the process-wide entry point of the binding module: a lazily created singleton that
 * hands out one shared instance each of the test, data, QR-bind, Wi-Fi-input and bind APIs. init
 * registers the module's model classes with AppDelegate and maps IHeTLogApi to HeTLogApi in
 * ModuleApiService. release shuts down the bind and data APIs and drops the Wi-Fi-input and
 * QR-bind ones, so the next getter builds fresh instances. The test API and hostType are untouched
 * by release.
 */
package com.calsalio.bind.logic;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.sdk.BindApi;
import com.calsalio.bind.logic.sdk.DataApi;
import com.calsalio.bind.logic.sdk.QrBindApi;
import com.calsalio.bind.logic.sdk.TestApi;
import com.calsalio.bind.logic.sdk.WiFiInputApi;
import com.calsalio.bind.logic.v4.HeTLogApi;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.log.IHeTLogApi;

public class HeTBindApi {

    /**
     * volatile makes a thread that sees a non-null instance also see its constructor's writes,
     * which the unsynchronized first check in getInstance relies on.
     */
    private static volatile HeTBindApi instance;
    private TestApi testApi;
    private DataApi dataApi;
    private QrBindApi qrBindApi;
    private WiFiInputApi wiFiInputApi;
    private BindApi bindApi;
    private int hostType;

    public static HeTBindApi getInstance() {
        if (instance == null) {
            synchronized (HeTBindApi.class) {
                if (instance == null) {
                    instance = new HeTBindApi();
                }
            }
        }
        return instance;
    }

    public void init() {
        //将需要的数据表加入
        AppDelegate.addModelClass(SSidInfoBean.class, DeviceProductBean.class,
                DeviceBrandBean.class, DeviceTypeIdBean.class, DeviceHotProductBean.class, DeviceAllDataBean.class);


        ModuleApiService.registerService(IHeTLogApi.class, HeTLogApi.class);
    }

    /**
     * Stops scanning and clears the server bean before releasing bindApi. Each field is then set
     * to null, so a later getter call creates a new object rather than returning a released one.
     */
    public void release() {
        if (bindApi != null) {
            bindApi.stopScan();
            bindApi.setServerBean(null);
            bindApi.release();
            bindApi = null;
        }
        if (dataApi != null) {
            dataApi.release();
            dataApi = null;
        }
        if (wiFiInputApi != null) {
            wiFiInputApi = null;
        }
        if (qrBindApi != null) {
            qrBindApi = null;
        }

    }

    /**
     * Each getter creates its API on the first call and returns that same object until release
     * clears it; release never clears testApi.
     */
    public TestApi getTestApi() {
        if (testApi == null) {
            testApi = new TestApi();
        }
        return testApi;
    }

    public DataApi getDataApi() {
        if (dataApi == null) {
            dataApi = new DataApi();
        }
        return dataApi;
    }

    public QrBindApi getQrBindApi() {
        if (qrBindApi == null) {
            qrBindApi = new QrBindApi();
        }
        return qrBindApi;
    }

    public WiFiInputApi getWiFiInputApi() {
        if (wiFiInputApi == null) {
            wiFiInputApi = new WiFiInputApi();
        }
        return wiFiInputApi;
    }

    public BindApi getBindApi() {
        if (bindApi == null) {
            bindApi = new BindApi();
        }
        return bindApi;
    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

}
