package com.calsalio.mqtt.sdk.manager;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mqtt.DeviceMqttServer;

/**
 * The app's MQTT link to the device server: a registered device's topic "device/&lt;deviceId&gt;"
 * carries MqttMsgData as JSON, which is posted on RxManage under deviceId + type for each type
 * the device is registered with, and to HeTDevMqttSDK's observers.
 */
public class HetMqttManager {
    private static final String TAG = HetMqttManager.class.getSimpleName();
    private static HetMqttManager instance;
    /** deviceId -> the types it is registered with. */
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();

    private final DeviceMqttServer.Listener listener = new DeviceMqttServer.Listener() {
        @Override
        public void onMessage(String topic, String payload) {
            String deviceId = topic.substring(topic.indexOf('/') + 1);
            MqttMsgData data;
            try {
                data = GsonUtil.getInstance().toObject(payload, MqttMsgData.class);
            } catch (RuntimeException e) {
                Logc.e(TAG, "bad message on " + topic + ": " + e);
                return;
            }
            if (data == null) {
                return;
            }
            Set<String> types = devices.get(deviceId);
            if (types != null) {
                for (String type : types) {
                    RxManage.getInstance().post(deviceId + type, data);
                }
            }
            HeTDevMqttSDK.getInstance().post(data);
        }
    };

    public static HetMqttManager getInstances() {
        if (instance == null) {
            synchronized (HetMqttManager.class) {
                if (instance == null) {
                    instance = new HetMqttManager();
                }
            }
        }
        return instance;
    }

    /** The device's messages go to RxManage key deviceId + type until unRegisterDevice. */
    public synchronized void registerDevice(String deviceId, String type) {
        Set<String> types = devices.get(deviceId);
        if (types == null) {
            types = ConcurrentHashMap.newKeySet();
            devices.put(deviceId, types);
            DeviceMqttServer.get().subscribe(topic(deviceId), listener);
        }
        types.add(type);
    }

    public synchronized void unRegisterDevice(String deviceId, String type) {
        Set<String> types = devices.get(deviceId);
        if (types == null) {
            return;
        }
        types.remove(type);
        if (types.isEmpty()) {
            devices.remove(deviceId);
            DeviceMqttServer.get().unsubscribe(topic(deviceId), listener);
        }
    }

    private static String topic(String deviceId) {
        return "device/" + deviceId;
    }
}
