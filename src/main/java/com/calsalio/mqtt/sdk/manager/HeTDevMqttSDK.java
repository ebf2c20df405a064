/*
 * Process-wide dispatcher that fans each MqttMsgData out to every registered OnDevMqttListener.
 * getInstance lazily creates one shared object with double-checked locking on a volatile field.
 * The listener set is static and guarded by that instance's monitor, so register, unregister,
 * clear and post never interleave. A null listener or null message is ignored. A listener that is
 * already registered is not added a second time.
 */
package com.calsalio.mqtt.sdk.manager;

import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.callback.OnDevMqttListener;

import java.util.HashSet;
import java.util.Set;

public class HeTDevMqttSDK {
    private static volatile HeTDevMqttSDK instance;

    public static HeTDevMqttSDK getInstance() {
        if (instance == null) {
            synchronized (HeTDevMqttSDK.class) {
                if (instance == null) {
                    instance = new HeTDevMqttSDK();
                }
            }
        }
        return instance;
    }

    /**
     * A HashSet, so delivery order is unspecified and membership follows the listeners' equals and
     * hashCode.
     */
    private static Set<OnDevMqttListener<MqttMsgData>> obs = new HashSet<OnDevMqttListener<MqttMsgData>>();

    public synchronized void registerObserver(OnDevMqttListener<MqttMsgData> listener) {
        if (null != listener && !obs.contains(listener)) {
            obs.add(listener);
        }
    }

    public synchronized void unregisterObserver(OnDevMqttListener<MqttMsgData> listener) {
        if (null == listener) return;
        if (obs.contains(listener)) {
            obs.remove(listener);
        }
    }

    public synchronized void clear() {
        obs.clear();
    }

    /**
     * Runs while holding the instance lock, so other threads wait until every listener has
     * returned.
     */
    public synchronized void post(MqttMsgData data) {
        if (null == data) return;
        // Iterates a snapshot, so a listener may unregister itself or others during dispatch
        // without a ConcurrentModificationException. Such changes take effect from the next post.
        for (OnDevMqttListener<MqttMsgData> listener : new HashSet<OnDevMqttListener<MqttMsgData>>(obs)) {
            listener.onDevMqttReceive(data);
        }
    }


}
