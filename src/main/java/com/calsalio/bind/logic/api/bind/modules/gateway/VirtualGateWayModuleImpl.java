/*
 * Discovers a gateway device by polling the local server over HTTP once a second on a background
 * thread until stopped. The discover callback and the product bean must be set before startConfig,
 * because every poll writes the server's RouterBean fields into that same bean and reports it
 * through onDiscover. A null result, a non-zero code or a request error goes to onScanFailed
 * instead. stopConfig clears the running flag and interrupts the thread to end polling, and bind
 * marks the product as a gateway and reports success at once.
 */
package com.calsalio.bind.logic.api.bind.modules.gateway;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.utils.CustomHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.functions.Action1;

/**
 * 类描述：与路由链接后，通过Http请求相关信息匹配设备
 * <p/>
 * 调起配置：
 * 设置DeviceProductBean
 * startConfig
 * <p/>
 * 停止配置：
 * stopConfig
 */
public class VirtualGateWayModuleImpl implements VirtualGateWayFactory<DeviceProductBean> {
    private IDeviceDiscover<DeviceProductBean> deviceDiscover;
    private ServerInfoBean server;
    /**
     * Holds the latest poll thread so stopConfig can interrupt it; each startConfig replaces it.
     */
    private Thread thread;
    /**
     * Read by the poll loop each round. stopConfig sets it false and startConfig sets it true
     * again, so the module can be restarted.
     */
    private boolean running = true;
    /**
     * The one bean reused for every discovery; each successful poll overwrites its fields.
     */
    private DeviceProductBean deviceProductBean;

    public void setDeviceDiscover(IDeviceDiscover<DeviceProductBean> deviceDiscover) {
        this.deviceDiscover = deviceDiscover;
    }

    public void setDeviceProductBean(DeviceProductBean deviceProductBean) {
        this.deviceProductBean = deviceProductBean;
    }

    @Override
    public void startConfig() throws Exception {
        running = true;
        server = HeTBindApi.getInstance().getBindApi().getServerBean();

        // With no local server address there is nothing to poll, so the failure is reported and no
        // thread starts.
        if (server == null || server.getLocalServerIp() == null) {
            deviceDiscover.onScanFailed(new Exception("server null"));
            return;
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop ends when running is cleared between rounds, or when an interrupt
                    // wakes the sleep.
                    while (running) {
                        requestHDLInfo();
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setName("VirtualGateWayModuleImpl");
        thread.start();
    }

    @Override
    public void stopConfig() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void bind(DeviceProductBean deviceProduct, OnBindCallBack callBack) {
        // The product is tagged as a gateway before it is handed back, since no pairing step is
        // needed.
        deviceProduct.setModuleType(ModuleType.GATEWAY);
        callBack.onSucess(deviceProduct);
    }

    @Override
    public int getModuleId() {
        return 74;
    }

    private void requestHDLInfo() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("flag", "0");

        // Same endpoint and flag as the helper in VirtualGateWayImpl, but the port comes from
        // UdpSettings.gatewayPort() instead of 8888.
        CustomHttpApi.doGet("http://" + server.getLocalServerIp() + ":" + com.calsalio.udp.core.UdpSettings.gatewayPort(), "/" + AppDelegate.getHttpVersion() + "/gateway/huawei/hdl", paramsMap)
                .subscribe(new Action1<ResponseBody>() {

                    @Override
                    public void call(ResponseBody responseBody) {

                        try {
                            String responseStr = responseBody.string();
                            ApiResult<RouterBean> apiResult = GsonUtil.getInstance()
                                    .toObject(responseStr, new TypeToken<ApiResult<RouterBean>>() {
                                    }.getType());
                            // A body that parses to null counts as a failed scan.
                            if (apiResult == null) {
                                deviceDiscover.onScanFailed(new Exception("result return null"));
                                return;
                            }
                            // Code 0 with data copies type, subtype, product id and MAC onto the
                            // shared bean and reports it as the only device found. Every
                            // successful poll reports it again.
                            if (apiResult.getCode() == 0 && apiResult.getData() != null) {
                                RouterBean routerBean = apiResult.getData();
                                deviceProductBean.setDeviceTypeId(routerBean.getDeviceTypeId());
                                deviceProductBean.setDeviceSubtypeId(routerBean.getDeviceSubtypeId());
                                deviceProductBean.setProductId(routerBean.getProductId());
                                deviceProductBean.setDeviceMacAddr(routerBean.getDeviceMacAddr());
                                deviceDiscover.onDiscover(new DeviceProductBean[]{deviceProductBean});
                            } else {
                                // A server-side failure passes the server's message to the
                                // callback.
                                deviceDiscover.onScanFailed(new Exception(apiResult.getMsg()));
                            }
                        } catch (IOException e) {
                            // A failure to read the body is only printed; onScanFailed is not
                            // called.
                            e.printStackTrace();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logc.i(throwable.toString());
                        // Request errors are logged and also reported as a scan failure.
                        deviceDiscover.onScanFailed(throwable);
                    }
                });


    }

}
