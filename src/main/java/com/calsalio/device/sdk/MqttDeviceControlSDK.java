/*
 * Adds cloud MQTT delivery on top of the WiFi device control. After the WiFi setup runs, startMqtt
 * subscribes a handler under the key deviceId + "TYPE_DEVICE_CONTROL" and registers the device
 * with HetMqttManager; onRelease undoes both through stopMqtt. Incoming messages are routed by
 * their code to the device data listener. Config, run and error data are held back while the isUdp
 * flag shows the local link is active.
 */
package com.calsalio.device.sdk;

import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;

import rx.functions.Action1;

public class MqttDeviceControlSDK extends WiFiDeviceControlSDK {

    public final String TAG = MqttDeviceControlSDK.class.getSimpleName();

    public MqttDeviceControlSDK(DeviceBean bean) {
        super(bean);
    }

    /**
     * Left empty and without a super call, so the inherited pause step that sets isWait never
     * runs. UDP data keeps being forwarded and the polling thread keeps polling while paused.
     */
    @Override
    public void onPause() {
    }

    @Override
    protected void onInit(DeviceParamBean paramBean, DeviceJsonBean bean, boolean isSucess) {
        super.onInit(paramBean, bean, isSucess);

        // Only the UDP start depends on success; the MQTT registration below runs either way.
        if (isSucess) {
            onUdpInit();
        }
        // mqtt 注册
        startMqtt();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Runs after the WiFi release, and builds the same key as registerRxMsg, so the subscriber
        // added there is the one removed.
        stopMqtt();
    }

    protected void stopMqtt() {

        Logc.d(TAG, "stopMqtt");
        if (bean != null) {
            String deviceId = bean.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {

                HetMqttManager.getInstances().unRegisterDevice(deviceId, "TYPE_DEVICE_CONTROL");

                // Must match the key built in registerRxMsg; for deviceId "abc" both give
                // "abcTYPE_DEVICE_CONTROL".
                String key = deviceId + "TYPE_DEVICE_CONTROL";
                RxManage.getInstance().unregister(key);
            }
        }

    }

    protected void startMqtt() {
        Logc.d(TAG, "startMqtt");

        // Nothing is registered when the bean or its device ID is missing, and stopMqtt then skips
        // the same way.
        if (bean != null) {
            String deviceId = bean.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {

                //mqtt 接收处理
                registerRxMsg(deviceId);

                //加入设备
                HetMqttManager.getInstances().registerDevice(deviceId, "TYPE_DEVICE_CONTROL");
            }
        }
    }

    protected void registerRxMsg(String deviceId) {
        String key = deviceId + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt", key);
        RxManage.getInstance().register(key, new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o == null) {
                    return;
                }
                Logc.e(TAG, o.toString());

                MqttMsgData msgData = (MqttMsgData) o;
                int code = msgData.getCode();
                if (code == 100) {//配置数据

                    String configdata = msgData.getJsonData();
                    Logc.d(TAG + "mqtt config data", configdata);

                    // Cloud config, run and error data are forwarded only while isUdp is false,
                    // leaving the UDP observer as the data source whenever the local link is up.
                    if (onDeviceDataListener != null && !isUdp) {
                        onDeviceDataListener.onDeviceDataRecv(DevType.DEV_CONFIG, configdata);
                    }

                } else if (code == 101) {

                    String runData = msgData.getJsonData();
                    Logc.d(TAG + "mqtt run data", runData);
                    if (onDeviceDataListener != null && !isUdp) {
                        onDeviceDataListener.onDeviceDataRecv(DevType.DEV_RUN, runData);
                    }

                } else if (code == 102) {

                    String errorData = msgData.getJsonData();
                    Logc.d(TAG + "mqtt error data", errorData);
                    if (!isUdp && onDeviceDataListener != null) {
                        onDeviceDataListener.onDeviceDataRecv(DevType.DEV_ERR, errorData);
                    }
                } else if (code == 110) {
                    // Online status is forwarded regardless of isUdp. Text containing
                    // "onlineStatus=1" maps to onDeviceOnLine and "onlineStatus=2" to
                    // onDeviceOffLine; any other content is ignored.
                    String statusData = msgData.getJsonData();
                    if (statusData.contains("onlineStatus=1")) {
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceOnLine();
                        }
                    } else if (statusData.contains("onlineStatus=2")) {
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceOffLine();
                        }
                    }

                } else {
                    // Every code not listed above is reported as exception code -3 carrying the
                    // message's error text.
                    if (onDeviceDataListener != null) {
                        onDeviceDataListener.onDeviceException(-3, new Exception(msgData.getErrMsg()));
                    }
                }
            }
        });
    }
}
