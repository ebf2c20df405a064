/*
 * Shared event bus that delivers each MQDataBean to every registered OnMqttCallback. It uses the
 * same volatile, double-checked lazy singleton as the device dispatcher, with a static HashSet
 * that is mutated and read only inside methods synchronized on the instance. A null callback is
 * never added. A null bean is dropped before any callback runs.
 */
package com.calsalio.mqtt.sdk.observer;

import com.calsalio.mqtt.sdk.bean.MQDataBean;

import java.util.HashSet;
import java.util.Set;

/**
 * 功能描述：事件管理类
 */
public class MQEventManager {
    private static volatile MQEventManager instance;

    public static MQEventManager getInstance() {
        if (instance == null) {
            synchronized (MQEventManager.class) {
                if (instance == null) {
                    instance = new MQEventManager();
                }
            }
        }
        return instance;
    }

    private static Set<OnMqttCallback> obs = new HashSet<OnMqttCallback>();
    private OnMqttCallback dataInterceptor;

    public synchronized void registerObserver(OnMqttCallback callback) {
        if (null != callback && !obs.contains(callback)) {
            obs.add(callback);
        }
    }

    /**
     * Passing null is a no-op because the set never holds null and contains returns false.
     */
    public synchronized void unregisterObserver(OnMqttCallback callback) {
        if (obs.contains(callback)) {
            obs.remove(callback);
        }
    }

    public synchronized void clear() {
        obs.clear();
    }

    public synchronized void post(MQDataBean bean) {
        if (null == bean) return;
        // Copies the set before looping, so callbacks can unregister during delivery without
        // breaking iteration.
        for (OnMqttCallback listener : new HashSet<OnMqttCallback>(obs)) {
            listener.onMqttEvent(bean);
        }
    }


}
