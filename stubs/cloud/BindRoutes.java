// Stand-in for the vendor cloud: device binding (bind config, bind, bind state, the product
// catalogue and look-ups, isBind, BLE versions, gateway auth) and the device side of a WiFi bind.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * bind creates a waiting bind (deviceId, userKey). A WiFi product (bindType 1) stays waiting until
 * its device registers (POST /stub/device/register with the mac and the userKey or bindCode the
 * app gave it); any other bind type is bound at once. Once bound, the device joins the user's
 * device list and getBindState answers it; before that getBindState answers 100022901.
 * getDeviceType answers null while the app's dataVersion is current. State in state.parts
 * "bind" (this object).
 */
public class BindRoutes {
    static final int NOT_EXIST = 100022000;
    static final int BAD_PARAM = 100010200;
    static final int WAITING = 100022901;

    private final CloudServer server;
    private final CloudState state;
    private final int dataVersion;
    private final Map<Integer, JsonObject> products = new ConcurrentHashMap<>();
    private final JsonArray types;
    private final JsonArray hot;
    /** The maker's registry: MAC -> productId of the devices made (those the device stand-ins play). */
    private final JsonObject registry;
    /** deviceId -> {"deviceId","userId","productId","mac","userKey","bindCode","bound"}. */
    public final Map<String, JsonObject> binds = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public BindRoutes(CloudServer s) {
        server = s;
        state = s.state;
        state.parts.put("bind", this);
        JsonObject seed = s.seed("bind").getAsJsonObject();
        dataVersion = seed.get("dataVersion").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.put(e.getAsJsonObject().get("productId").getAsInt(), e.getAsJsonObject());
        }
        types = seed.getAsJsonArray("types");
        hot = seed.getAsJsonArray("hot");
        registry = seed.getAsJsonObject("registry");
        Map<String, String> params = (Map<String, String>) state.parts.computeIfAbsent("paramValues", k -> new ConcurrentHashMap<String, String>());
        params.put("html5", s.url());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("apPasswords").entrySet()) {
            params.put(e.getKey(), e.getValue().getAsString());
        }

        // the front page, which an AP bind fetches to tell the phone is online (UdpSettings.internetCheckUrl)
        s.route("/", r -> new Raw("text/html;charset=UTF-8", "<html><body>online</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        s.route("/v1/device/getBindConfig", r -> {
            r.userId();
            JsonObject o = new JsonObject();
            // The bind config always names the loopback address and this server's own port, so a
            // device reporting in must reach this same machine; a real cloud gives the address of
            // its own bind server instead.
            o.addProperty("serverIp", "127.0.0.1");
            o.addProperty("serverPort", server.port());
            return o;
        });
        s.route("/v1/device/bind", this::bind);
        s.route("/v1/device/getBindState", r -> {
            String user = r.userId();
            JsonObject b = binds.get(String.valueOf(r.param("deviceId")));
            if (b == null || !user.equals(b.get("userId").getAsString())) throw new CloudError(NOT_EXIST, "no bind of device " + r.param("deviceId"));
            if (!b.get("bound").getAsBoolean()) throw new CloudError(WAITING, "the device has not reached the server yet");
            return device(user, b.get("deviceId").getAsString());
        });
        s.route("/v1/device/isBind", r -> {
            r.userId();
            String mac = mac(r.param("mac"));
            int pid = parseInt(r.param("productId"));
            for (List<JsonObject> list : state.devices.values()) {
                for (JsonObject d : snapshot(list)) {
                    if (mac != null && mac.equals(str(d, "macAddress")) && (pid <= 0 || pid == d.get("productId").getAsInt())) return 1;
                }
            }
            return 0;
        });
        s.route("/v1/device/getDeviceType", r -> {
            r.userId();
            if (parseInt(r.param("dataVersion")) == dataVersion) return null;
            return catalogue();
        });
        s.route("/v1/device/hotDevice", r -> {
            r.userId();
            JsonArray out = new JsonArray();
            int order = 1;
            for (JsonElement id : hot) {
                JsonObject p = products.get(id.getAsInt()).deepCopy();
                p.addProperty("hotId", String.valueOf(order));
                p.addProperty("orderNum", String.valueOf(order++));
                out.add(p);
            }
            return out;
        });
        s.route("/v1/device/getProductByIdOrCode", r -> {
            r.userId();
            for (JsonObject p : products.values()) {
                if (r.has("productId") && r.param("productId").equals(p.get("productId").getAsString())
                        || r.has("deviceCode") && r.param("deviceCode").equals(str(p, "productCode"))
                        || r.has("barCode") && r.param("barCode").equals(str(p, "barCode"))) {
                    return p;
                }
            }
            return null;
        });
        s.route("/v1/device/getProductIdByMac", r -> {
            r.userId();
            JsonObject out = new JsonObject();
            String macs = r.param("macs");
            if (macs != null) {
                for (String m : macs.split(",")) {
                    String mac = mac(m);
                    if (mac != null && registry.has(mac)) out.add(m.trim(), registry.get(mac));
                    for (JsonObject b : binds.values()) {
                        if (mac != null && mac.equals(str(b, "mac"))) out.add(m.trim(), b.get("productId"));
                    }
                }
            }
            return out;
        });
        s.route("/v1/device/setBleVersion", r -> {
            String user = r.userId();
            JsonObject b = binds.get(String.valueOf(r.param("deviceId")));
            if (b == null || !user.equals(b.get("userId").getAsString())) throw new CloudError(NOT_EXIST, "no device " + r.param("deviceId"));
            b.addProperty("versionType" + r.param("versionType"), r.param("extVersion"));
            return null;
        });
        s.route("/v1/device/authDevice", r -> {
            r.userId();
            JsonObject p = products.get(parseInt(r.param("productId")));
            String mac = mac(r.param("mac"));
            if (p == null || mac == null) throw new CloudError(BAD_PARAM, "unknown product or bad mac");
            JsonObject o = new JsonObject();
            o.add("deviceTypeId", p.get("deviceTypeId"));
            o.add("deviceSubtypeId", p.get("deviceSubtypeId"));
            o.add("productId", p.get("productId"));
            o.addProperty("deviceMacAddr", mac);
            return o;
        });
        // the device's side: a WiFi device reports in with the key (or bind code) the app gave it
        s.route("/stub/device/register", r -> {
            String mac = mac(r.param("mac"));
            for (JsonObject b : binds.values()) {
                boolean key = r.has("userKey") && r.param("userKey").equals(str(b, "userKey"));
                boolean code = r.has("bindCode") && r.param("bindCode").equals(str(b, "bindCode")) && mac != null && mac.equals(str(b, "mac"));
                if (key || code) {
                    complete(b);
                    return null;
                }
            }
            throw new CloudError(BAD_PARAM, "no bind waits for this device");
        });
    }

    private Object bind(Req r) throws CloudError {
        String user = r.userId();
        String mac = r.has("mac") ? mac(r.param("mac")) : null;
        if (r.has("mac") && mac == null) throw new CloudError(BAD_PARAM, "mac must be 12 hex digits");
        if (r.has("imei") && !r.param("imei").matches("\\d{15}")) throw new CloudError(BAD_PARAM, "imei must be 15 digits");
        if (mac == null && !r.has("imei")) throw new CloudError(BAD_PARAM, "mac or imei is needed");
        JsonObject p;
        int bindType;
        int pid = parseInt(r.param("productId"));
        if (pid > 0) {
            p = products.get(pid);
            if (p == null) throw new CloudError(BAD_PARAM, "no product " + pid);
            bindType = p.get("bindType").getAsInt();
        } else {
            p = null;
            for (JsonObject x : products.values()) {
                if (x.get("deviceTypeId").getAsInt() == parseInt(r.param("deviceTypeId"))
                        && x.get("deviceSubtypeId").getAsInt() == parseInt(r.param("deviceSubtypeId"))) p = x;
            }
            if (p == null) throw new CloudError(BAD_PARAM, "no product of type " + r.param("deviceTypeId") + "/" + r.param("deviceSubtypeId"));
            bindType = parseInt(r.param("bindType"));
        }
        String ident = mac != null ? mac : r.param("imei");
        String deviceId = null;
        for (JsonObject b : binds.values()) {
            if (user.equals(str(b, "userId")) && ident.equals(str(b, "ident"))) deviceId = str(b, "deviceId");
        }
        if (deviceId == null) deviceId = "d" + state.nextId();
        JsonObject b = new JsonObject();
        b.addProperty("deviceId", deviceId);
        b.addProperty("userId", user);
        b.add("productId", p.get("productId"));
        b.addProperty("mac", mac);
        b.addProperty("ident", ident);
        b.addProperty("userKey", UUID.randomUUID().toString().replace("-", ""));
        if (r.has("bindCode")) b.addProperty("bindCode", r.param("bindCode"));
        b.addProperty("bound", false);
        binds.put(deviceId, b);
        if (bindType != 1) complete(b);
        JsonObject out = new JsonObject();
        out.addProperty("deviceId", deviceId);
        out.add("userKey", b.get("userKey"));
        return out;
    }

    /** The bind is done: the device joins (or is renewed in) its user's list. */
    private void complete(JsonObject b) {
        b.addProperty("bound", true);
        JsonObject p = products.get(b.get("productId").getAsInt());
        String id = b.get("deviceId").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", id);
        d.add("deviceName", p.get("productName"));
        d.addProperty("macAddress", str(b, "mac") != null ? str(b, "mac") : str(b, "ident"));
        for (String k : new String[]{"productId", "productName", "productCode", "productIcon", "deviceTypeId", "deviceSubtypeId", "moduleId"}) {
            d.add(k, p.get(k));
        }
        d.addProperty("moduleType", 1);
        // Every completed bind is reported online as a fixed value here, whereas a real cloud
        // takes the status from the device's actual connection.
        d.addProperty("onlineStatus", 1);
        d.addProperty("share", 2);
        d.add("userKey", b.get("userKey"));
        d.addProperty("deviceCode", "ZV" + p.get("productId").getAsString() + id);
        d.addProperty("roomId", "");
        d.addProperty("roomName", "");
        List<JsonObject> list = state.devices(b.get("userId").getAsString());
        synchronized (list) {
            list.removeIf(x -> id.equals(str(x, "deviceId")));
            list.add(d);
        }
    }

    private JsonObject device(String user, String deviceId) throws CloudError {
        for (JsonObject d : snapshot(state.devices(user))) {
            if (deviceId.equals(str(d, "deviceId"))) return d;
        }
        throw new CloudError(NOT_EXIST, "device " + deviceId + " does not exist");
    }

    private JsonObject catalogue() {
        JsonArray vos = new JsonArray();
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"deviceTypeId", "deviceTypeName", "deviceIcon", "showType"}) o.add(k, t.get(k));
            if (t.has("products")) o.add("product", productList(t.getAsJsonArray("products")));
            if (t.has("brands")) {
                JsonArray brands = new JsonArray();
                for (JsonElement be : t.getAsJsonArray("brands")) {
                    JsonObject b = be.getAsJsonObject();
                    JsonObject ob = new JsonObject();
                    for (String k : new String[]{"brandId", "fullName", "shortName", "logo"}) ob.add(k, b.get(k));
                    ob.add("deviceTypeId", t.get("deviceTypeId"));
                    ob.add("product", productList(b.getAsJsonArray("products")));
                    brands.add(ob);
                }
                o.add("brand", brands);
            }
            vos.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("dataVersion", dataVersion);
        out.add("deviceTypeVos", vos);
        return out;
    }

    private JsonArray productList(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(products.get(id.getAsInt()));
        return out;
    }

    /** A MAC as 12 upper-case hex digits (separators dropped), or null when it is not one. */
    static String mac(String s) {
        if (s == null) return null;
        String hex = s.replaceAll("[:\\-]", "").trim().toUpperCase(Locale.ROOT);
        return hex.matches("[0-9A-F]{12}") ? hex : null;
    }

    private static List<JsonObject> snapshot(List<JsonObject> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
