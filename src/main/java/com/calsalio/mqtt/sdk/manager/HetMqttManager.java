package com.calsalio.mqtt.sdk.manager;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttConnBean;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.services.MqttService;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;

/**
 * The app's MQTT link to the device server. On the first registered device it asks the cloud for
 * the server's address and this client's sign-in (MqttService.getConfig), connects, registers the
 * transfer (registerTransferRequire) and subscribes "device/&lt;deviceId&gt;" for each registered
 * device. A message (MqttMsgData as JSON) is posted on RxManage under deviceId + type for each type
 * the device is registered with, and to HeTDevMqttSDK's observers.
 */
public class HetMqttManager {
    private static final String TAG = HetMqttManager.class.getSimpleName();
    private static final String GETCONFIG = "/" + AppDelegate.getHttpVersion() + "/mqtt/getConfig";
    private static final String REGISTERTRANSFER = "/" + AppDelegate.getHttpVersion() + "/mqtt/registerTransferRequire";
    private static volatile HetMqttManager instance;
    /** deviceId -> the types it is registered with. */
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    /** Connects, subscribes and unsubscribes off the caller's thread, in order. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Used on the worker only. */
    private MqttClient client;

    private final MqttCallback callback = new MqttCallback() {
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            String deviceId = topic.substring(topic.indexOf('/') + 1);
            MqttMsgData data;
            try {
                data = GsonUtil.getInstance().toObject(new String(message.getPayload(), StandardCharsets.UTF_8), MqttMsgData.class);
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

        @Override
        public void connectionLost(Throwable cause) {
            // the next registered device connects again
            Logc.e(TAG, "connection lost: " + cause);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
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
    public synchronized void registerDevice(final String deviceId, String type) {
        Set<String> types = devices.get(deviceId);
        if (types == null) {
            types = ConcurrentHashMap.newKeySet();
            devices.put(deviceId, types);
            worker.execute(() -> subscribe(deviceId));
        }
        types.add(type);
    }

    public synchronized void unRegisterDevice(final String deviceId, String type) {
        Set<String> types = devices.get(deviceId);
        if (types == null) {
            return;
        }
        types.remove(type);
        if (types.isEmpty()) {
            devices.remove(deviceId);
            worker.execute(() -> unsubscribe(deviceId));
        }
    }

    /** Subscribes the device; a refused subscription (another user signed in since) links anew once. */
    private void subscribe(String deviceId) {
        for (int attempt = 0; attempt < 2 && devices.containsKey(deviceId); attempt++) {
            try {
                if (client == null || !client.isConnected()) {
                    close();
                    link();
                    // the devices registered before a lost link
                    for (String id : devices.keySet()) {
                        if (!id.equals(deviceId)) {
                            try {
                                client.subscribe(topic(id), 1);
                            } catch (MqttException e) {
                                Logc.e(TAG, "subscribe " + id + ": " + e);
                            }
                        }
                    }
                }
                client.subscribe(topic(deviceId), 1);
                return;
            } catch (Exception e) {
                Logc.e(TAG, "subscribe " + deviceId + ": " + e);
                close();
            }
        }
    }

    private void unsubscribe(String deviceId) {
        try {
            if (client != null && client.isConnected() && !devices.containsKey(deviceId)) {
                client.unsubscribe(topic(deviceId));
            }
        } catch (MqttException e) {
            Logc.e(TAG, "unsubscribe " + deviceId + ": " + e);
        }
    }

    private void link() throws MqttException, ServerException {
        MqttService api = RetrofitManager.getRetrofit(new OkHttpTag(TAG)).create(MqttService.class);
        MqttConnBean conn = data(api.getConfig(GETCONFIG, params(GETCONFIG).getParams()));
        client = new MqttClient("tcp://" + conn.getHost() + ":" + conn.getPort(), conn.getClientId(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(conn.getUserName());
        options.setPassword(conn.getPassword().toCharArray());
        client.setCallback(callback);
        client.connect(options);
        data(api.registerTransferRequire(REGISTERTRANSFER, params(REGISTERTRANSFER).add("clientId", conn.getClientId()).getParams()));
    }

    private void close() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (MqttException e) {
            Logc.e(TAG, "close: " + e);
        }
        client = null;
    }

    private static <T> T data(Observable<ApiResult<T>> call) throws ServerException {
        ApiResult<T> result = call.toBlocking().first();
        if (result.getCode() != 0) {
            throw new ServerException(result.getCode(), result.getMsg());
        }
        return result.getData();
    }

    private static HetParamsMerge params(String path) {
        return new HetParamsMerge().setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true);
    }

    private static String topic(String deviceId) {
        return "device/" + deviceId;
    }
}
