// Stand-in for the vendor's MQTT device server (the broker that pushes each device's config, run and
// error data and its online status to the app). No broker here: it keeps the app's subscriptions
// in-process and hands on what is published to it (by a test or a person at the start); nothing is
// published by itself, so the app's control screens rely on their HTTP polling of the cloud stand-in.
package mqtt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceMqttServer {
    /** Receives the messages of a subscribed topic, on the publisher's thread. */
    public interface Listener {
        void onMessage(String topic, String payload);
    }

    private static final DeviceMqttServer INSTANCE = new DeviceMqttServer();
    private final Map<String, List<Listener>> topics = new ConcurrentHashMap<>();

    public static DeviceMqttServer get() {
        return INSTANCE;
    }

    public void subscribe(String topic, Listener listener) {
        topics.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unsubscribe(String topic, Listener listener) {
        List<Listener> list = topics.get(topic);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Delivers payload to the topic's subscribers; the number reached. */
    public int publish(String topic, String payload) {
        List<Listener> list = topics.get(topic);
        if (list == null) {
            return 0;
        }
        for (Listener l : list) {
            l.onMessage(topic, payload);
        }
        return list.size();
    }
}
