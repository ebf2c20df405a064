/*
 * Drives a ZigBee device through MQTT alone: onInit skips the WiFi setup, so no polling thread,
 * product config lookup or UDP start happens, and only startMqtt runs. Its message handler
 * forwards config (code 100) and run (code 101) data, still gated on isUdp, and reports every
 * other code as exception -3.
 */
package com.calsalio.device.sdk;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;

import rx.functions.Action1;

public class ZigBeeControlSDK extends MqttDeviceControlSDK {

    /**
     * Hides the parent's TAG. The handler below logs with this one, while the inherited startMqtt
     * and stopMqtt log with the parent's.
     */
    public final String TAG = ZigBeeControlSDK.class.getSimpleName();

    public ZigBeeControlSDK(DeviceBean bean) {
        super(bean);
    }

    @Override
    protected void onInit(DeviceParamBean paramBean, DeviceJsonBean bean, boolean isSucess) {
        // mqtt 注册
        startMqtt();
    }

    @Override
    protected void registerRxMsg(String deviceId) {
        // Same key the inherited stopMqtt removes, so release drops this subscriber.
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

                    if (onDeviceDataListener != null && !isUdp) {
                        onDeviceDataListener.onDeviceDataRecv(DevType.DEV_CONFIG, configdata);
                    }
                } else if (code == 101) {

                    String runData = msgData.getJsonData();
                    Logc.d(TAG + "mqtt run data", runData);
                    if (onDeviceDataListener != null && !isUdp) {
                        onDeviceDataListener.onDeviceDataRecv(DevType.DEV_RUN, runData);
                    }

                } else {
                    // Unlike the MQTT parent there is no error or online-status branch, so codes
                    // 102 and 110 also land here as exception -3 with the message's error text.
                    if (onDeviceDataListener != null) {
                        onDeviceDataListener.onDeviceException(-3, new Exception(msgData.getErrMsg()));
                    }
                }
            }
        });
    }

}
