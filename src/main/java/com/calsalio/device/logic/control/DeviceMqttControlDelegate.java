/*
 * Extends the base device control delegate so that one device page also receives that device's
 * MQTT pushes. onCreate stores the device and a non-null parameter bean and runs the base setup.
 * It then registers an Rx receiver keyed by device id plus TYPE and subscribes the device with
 * HetMqttManager; onDestroy undoes both before the base teardown. Each push is routed by its code
 * to the OnUpdateInView held here, and the protocol callback passes the product's config and run
 * templates to IDevProtocolComplete. The device, the parameter bean and the view are shared by
 * these callbacks, so onCreate must run first for pushes and templates to work.
 */
package com.calsalio.device.logic.control;

import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.xml.protocol.ProtocolManager;

import rx.functions.Action1;

/**
 * WiFi control of an H5 device page: DeviceControlDelegate's polling, LAN and cloud sending, plus
 * the device server's MQTT pushes (HetMqttManager: 100 config, 101 run, 102 error, 110 online
 * status) and the protocol templates handed over once the protocol is loaded.
 * 注意：不用时，必须调用 onDestroy 方法
 */
public class DeviceMqttControlDelegate extends DeviceControlDelegate {
    private static final String TAG = DeviceMqttControlDelegate.class.getSimpleName();
    /**
     * Used twice: as the suffix of the Rx receiver key (device id "d1" gives
     * "d1TYPE_DEVICE_CONTROL") and as the type passed to HetMqttManager, so start and stop must
     * use the same value.
     */
    private static final String TYPE = "TYPE_DEVICE_CONTROL";

    /**
     * Null until onCreate gets a non-null device; startMqtt, onProtocolLoaded and the
     * online-status push read it, and stopMqtt checks it for null.
     */
    private DeviceBean device;
    /**
     * Never null after onCreate, which swaps a null argument for a new DeviceParamBean; before
     * onCreate it is null, and setSupportUdp then does nothing.
     */
    private DeviceParamBean param;
    /**
     * Kept here as well as in the base class so that MQTT pushes can reach the page; onDestroy
     * clears it, after which pushes are dropped.
     */
    private OnUpdateInView onUpdateInView;
    private IDevProtocolComplete devProtocolComplete;

    /** Set before onCreate to get the config and run templates of the device's protocol. */
    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        this.devProtocolComplete = devProtocolComplete;
    }

    @Override
    public void onCreate(DeviceBean deviceBean, DeviceParamBean paramBean) {
        // With no device the method returns before the base setup and before MQTT starts, which
        // leaves this delegate inactive.
        if (deviceBean == null) {
            return;
        }
        device = deviceBean;
        param = paramBean == null ? new DeviceParamBean() : paramBean;
        super.onCreate(deviceBean, param);
        // Needs the device set above for its id; an empty id skips MQTT entirely.
        startMqtt();
    }

    @Override
    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
        super.setOnUpdateInView(onUpdateInView);
    }

    /** Whether the LAN (small loop) may be used; as in WiFiDeviceControlSDK the product's config from the cloud has the last word. */
    public void setSupportUdp(boolean supportUdp) {
        if (param != null) {
            param.supportUdp = supportUdp;
        }
    }

    /** Sends json; the page keeps getting device data meanwhile. */
    public void send(String json, ICtrlCallback callback) {
        send(json, callback, false);
    }

    @Override
    public synchronized void onDestroy() {
        // MQTT is stopped first; a push already in flight afterwards finds the view null and is
        // dropped by onMqttMsg.
        stopMqtt();
        onUpdateInView = null;
        super.onDestroy();
    }

    @Override
    protected void onProtocolLoaded() {
        // Both the listener and the device are needed; the templates are looked up by the device's
        // product id, config first, then run.
        if (devProtocolComplete != null && device != null) {
            devProtocolComplete.onDevConfigProtocolComplete(ProtocolManager.getInstance().getConfigJson(device.getProductId()));
            devProtocolComplete.onDevRunProtocolComplete(ProtocolManager.getInstance().getRunJson(device.getProductId()));
        }
    }

    private void startMqtt() {
        String deviceId = device.getDeviceId();
        // Without a device id neither the Rx receiver nor the MQTT subscription is set up, and
        // stopMqtt skips for the same reason.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        RxManage.getInstance().register(deviceId + TYPE, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Other objects posted under the same key are ignored.
                if (o instanceof MqttMsgData) {
                    onMqttMsg((MqttMsgData) o);
                }
            }
        });
        HetMqttManager.getInstances().registerDevice(deviceId, TYPE);
    }

    private void stopMqtt() {
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            return;
        }
        HetMqttManager.getInstances().unRegisterDevice(device.getDeviceId(), TYPE);
        RxManage.getInstance().unregister(device.getDeviceId() + TYPE);
    }

    private void onMqttMsg(MqttMsgData msg) {
        // Reads the field once so that a concurrent onDestroy, which nulls it, cannot clear it
        // between the check and the calls below.
        OnUpdateInView view = onUpdateInView;
        if (view == null) {
            return;
        }
        String json = msg.getJsonData();
        Logc.d(TAG, "mqtt " + msg.getCode() + " " + json);
        // Any code other than 100, 101, 102 and 110 reaches the page as an error built from the
        // message's error text.
        switch (msg.getCode()) {
            case 100:
                view.updateConfig(json);
                break;
            case 101:
                view.updateRun(json);
                break;
            case 102:
                view.updateWarm(json);
                break;
            case 110:
                // The payload is matched as text: one containing "onlineStatus=1" marks the device
                // SERVER_ONLINE (status 1), and one containing "onlineStatus=2" marks it OFFLINE
                // (2). A null or other payload changes nothing. The device bean is updated before
                // the page is told.
                if (json != null && json.contains("onlineStatus=1")) {
                    device.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());
                    view.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                } else if (json != null && json.contains("onlineStatus=2")) {
                    device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                    view.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }
                break;
            default:
                view.updateError(new Throwable(msg.getErrMsg()));
                break;
        }
    }
}
