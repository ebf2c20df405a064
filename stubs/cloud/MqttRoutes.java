// Stand-in for the vendor cloud: its MQTT part. Starts the device server stand-in (stubs/mqtt) for the
// first client, hands out its address with a sign-in per client, and publishes the devices' pushes to it.
package cloud;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mqtt.DeviceMqttServer;

/**
 * /v1/mqtt/getConfig: a new client of the caller, {host, port, clientId, userName (the user id),
 * password}. /v1/mqtt/registerTransferRequire (clientId of the caller): from then on that client
 * may read "device/&lt;deviceId&gt;" of each device in its user's list. push() publishes a device's
 * MqttMsgData {code, jsonData} on its topic. State in state.parts "mqtt" (this object).
 */
public class MqttRoutes {
    static final int BAD_PARAM = 100010200;

    private final CloudState state;
    private final DeviceMqttServer.Access access;
    /** Started when the first client asks for its address. */
    private DeviceMqttServer broker;
    /** clientId -> {userId, password} */
    private final Map<String, String[]> clients = new ConcurrentHashMap<>();
    private final Set<String> transfers = ConcurrentHashMap.newKeySet();

    public MqttRoutes(CloudServer s) {
        state = s.state;
        state.parts.put("mqtt", this);
        access = new DeviceMqttServer.Access() {
            @Override
            public boolean signIn(String clientId, String userName, byte[] password) {
                String[] c = clients.get(clientId);
                return c != null && c[0].equals(userName) && password != null
                        && c[1].equals(new String(password, StandardCharsets.UTF_8));
            }

            @Override
            public boolean canRead(String clientId, String topic) {
                String[] c = clients.get(clientId);
                if (c == null || !transfers.contains(clientId) || !topic.startsWith("device/")) return false;
                String id = topic.substring("device/".length());
                List<JsonObject> mine = state.devices(c[0]);
                synchronized (mine) {
                    return mine.stream().anyMatch(d -> id.equals(d.get("deviceId").getAsString()));
                }
            }
        };
        s.route("/v1/mqtt/getConfig", r -> {
            String user = r.userId();
            String clientId = "app-" + user + "-" + state.nextId();
            String password = UUID.randomUUID().toString();
            clients.put(clientId, new String[]{user, password});
            JsonObject c = new JsonObject();
            c.addProperty("host", "127.0.0.1");
            c.addProperty("port", broker().port());
            c.addProperty("clientId", clientId);
            c.addProperty("userName", user);
            c.addProperty("password", password);
            return c;
        });
        s.route("/v1/mqtt/registerTransferRequire", r -> {
            String[] c = clients.get(String.valueOf(r.param("clientId")));
            if (c == null || !c[0].equals(r.userId())) throw new CloudError(BAD_PARAM, "no such MQTT client");
            transfers.add(r.param("clientId"));
            return null;
        });
    }

    /** A device's push: 100 config, 101 run, 102 error data (JSON), 110 online status ("{onlineStatus=1|2}"). */
    public void push(String deviceId, int code, String jsonData) {
        JsonObject m = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("jsonData", jsonData);
        DeviceMqttServer b = started();
        if (b != null) b.publish("device/" + deviceId, m.toString());
    }

    /** Whether an app client reads the device's pushes. */
    public boolean subscribed(String deviceId) {
        DeviceMqttServer b = started();
        return b != null && b.subscribed("device/" + deviceId);
    }

    private synchronized DeviceMqttServer broker() {
        if (broker == null) broker = DeviceMqttServer.start(access);
        return broker;
    }

    private synchronized DeviceMqttServer started() {
        return broker;
    }

    public void stop() {
        DeviceMqttServer b = started();
        if (b != null) b.stop();
    }
}
