// Stand-in for the vendor's MQTT device server (the broker that carries each device's config, run and
// error data and its online status to the app): a Moquette broker, in memory, on 127.0.0.1 at a free
// port, started with the cloud stand-in. The cloud decides who signs in and who may read a topic, and
// publishes the devices' pushes to it.
package mqtt;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceMqttServer {
    /** The cloud's say on clients: who signs in, which topics each may read. */
    public interface Access {
        boolean signIn(String clientId, String userName, byte[] password);

        boolean canRead(String clientId, String topic);
    }

    private final Server server = new Server();
    /** "clientId topic" of each subscription the broker took. */
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    /** Publishes in order, apart from the cloud's answers. */
    private final ExecutorService out = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "device-server-stand-in");
        t.setDaemon(true);
        return t;
    });

    private DeviceMqttServer() {
    }

    public static DeviceMqttServer start(Access access) {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "0");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        IAuthenticator signIn = (clientId, user, password) -> access.signIn(clientId, user, password);
        IAuthorizatorPolicy policy = new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return false; // only the cloud publishes
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                return access.canRead(client, topic.toString());
            }
        };
        DeviceMqttServer s = new DeviceMqttServer();
        try {
            s.server.startServer(new MemoryConfig(p), Collections.singletonList(s.new Tracker()), null, signIn, policy);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    public int port() {
        return server.getPort();
    }

    /** Delivers payload to the topic's subscribers (at most once). */
    public void publish(String topic, String payload) {
        out.execute(() -> server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "cloud"));
    }

    /** Whether a client reads topic. */
    public boolean subscribed(String topic) {
        return subscriptions.stream().anyMatch(t -> t.endsWith(" " + topic));
    }

    public void stop() {
        out.shutdown();
        server.stopServer();
    }

    private class Tracker extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "subscriptions";
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage m) {
            subscriptions.add(m.getClientID() + " " + m.getTopicFilter());
        }

        @Override
        public void onUnsubscribe(InterceptUnsubscribeMessage m) {
            subscriptions.remove(m.getClientID() + " " + m.getTopicFilter());
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage m) {
            subscriptions.removeIf(t -> t.startsWith(m.getClientID() + " "));
        }

        @Override
        public void onSessionLoopError(Throwable error) {
        }
    }
}
