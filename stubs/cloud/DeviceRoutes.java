// Stand-in for the vendor cloud: bound devices and the device side of control (config, run, error data,
// online status, protocol, product parameters, firmware update, device info, rename, unbind).
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the devices of the seed's products: each device keeps its config, run and error data; a
 * config set is merged into the config and the run data follows it (the product's "follow" map,
 * e.g. WorkMode -> CurrentWorkMode). A device with onlineStatus 2 is offline: run data and
 * config set answer 100022006. A device not in the caller's list answers 100022000.
 * Firmware: check offers the product's newer version; confirm starts it; each progress query
 * advances it by the product's step; offline during the update fails it (upgradeStatus 3);
 * confirmSuccess at 100 installs it. The device side's changes (config taken, run and error data
 * reported, online status) are pushed through the device server (MqttRoutes.push). State in
 * state.parts "device" (this object).
 */
public class DeviceRoutes {
    static final int NOT_EXIST = 100022000;
    static final int OFFLINE = 100022006;
    static final int BAD_PARAM = 100010200;
    static final int NO_UPGRADE = 100022800;

    private final CloudState state;
    /** productId -> product (seed "products"). */
    private final Map<Integer, JsonObject> products = new ConcurrentHashMap<>();
    /** deviceId -> {"config","run","error","onlineStatus","version","upgrade"}. */
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** getParamValue: name -> value (shared with other modules). */
    private final Map<String, String> params;

    @SuppressWarnings("unchecked")
    public DeviceRoutes(CloudServer s) {
        state = s.state;
        state.parts.put("device", this);
        params = (Map<String, String>) state.parts.computeIfAbsent("paramValues", k -> new ConcurrentHashMap<String, String>());
        JsonObject seed = s.seed("device").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(p.get("productId").getAsInt(), p);
            params.putIfAbsent(p.get("productId").getAsString(), p.get("deviceConfig").toString());
        }
        for (Map.Entry<String, JsonElement> u : seed.getAsJsonObject("devices").entrySet()) {
            List<JsonObject> list = state.devices(u.getKey());
            if (!list.isEmpty()) continue;
            for (JsonElement e : u.getValue().getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                JsonObject p = products.get(d.get("productId").getAsInt());
                for (String k : new String[]{"productName", "productCode", "productIcon", "deviceTypeId", "deviceSubtypeId", "moduleType", "moduleId"}) {
                    if (!d.has(k) && p != null && p.has(k)) d.add(k, p.get(k));
                }
                JsonObject st = deviceState(d);
                for (String part : new String[]{"config", "run", "error"}) {
                    if (d.has(part)) merge(st.getAsJsonObject(part), d.remove(part).getAsJsonObject());
                }
                list.add(d);
            }
        }

        s.route("/v1/device/getBind", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : snapshot(r.userId())) {
                d.addProperty("onlineStatus", deviceState(d).get("onlineStatus").getAsInt());
                out.add(d);
            }
            return out;
        });
        s.route("/v1/device/getDeviceInfo", r -> {
            JsonObject d = mine(r);
            d.addProperty("onlineStatus", deviceState(d).get("onlineStatus").getAsInt());
            return d;
        });
        s.route("/v1/device/config/get", r -> deviceState(mine(r)).get("config"));
        s.route("/v1/device/data/get", r -> {
            JsonObject st = deviceState(mine(r));
            if (st.get("onlineStatus").getAsInt() == 2) throw new CloudError(OFFLINE, "device offline");
            return st.get("run");
        });
        s.route("/v1/device/data/getErrorData", r -> deviceState(mine(r)).get("error"));
        s.route("/v1/device/config/set", r -> setConfig(r, false));
        s.route("/v1/device/config/setOffline", r -> setConfig(r, true));
        s.route("/v1/device/protoManage/getProtocolListByProductId", r -> {
            r.userId();
            JsonObject p = products.get(parseInt(r.param("productId")));
            if (p == null) throw new CloudError(BAD_PARAM, "no protocol for product " + r.param("productId"));
            return protocol(p);
        });
        s.route("/v1/device/getParamValue", r -> {
            JsonObject v = new JsonObject();
            v.addProperty("name", r.param("name"));
            v.addProperty("value", r.param("name") == null ? null : params.get(r.param("name")));
            return v;
        });
        s.route("/v1/device/update", r -> {
            JsonObject d = mine(r);
            String name = r.param("deviceName");
            if (name == null || name.trim().isEmpty()) throw new CloudError(BAD_PARAM, "deviceName is empty");
            d.addProperty("deviceName", name.trim());
            if (r.has("roomId")) {
                // the room's name goes with its id (rooms are those of the caller's devices)
                String room = r.param("roomId");
                String roomName = "";
                for (JsonObject x : snapshot(r.userId())) {
                    if (room.equals(text(x, "roomId", ""))) roomName = text(x, "roomName", roomName);
                }
                d.addProperty("roomId", room);
                d.addProperty("roomName", roomName);
            }
            return null;
        });
        s.route("/v1/device/unbind", r -> {
            JsonObject d = mine(r);
            if (num(d, "share") == 1) throw new CloudError(BAD_PARAM, "a shared device is left with auth/del");
            String id = d.get("deviceId").getAsString();
            for (List<JsonObject> list : state.devices.values()) {
                list.removeIf(x -> id.equals(x.get("deviceId").getAsString()));
            }
            devices.remove(id);
            return null;
        });
        s.route("/v1/device/auth/del", r -> {
            JsonObject d = mine(r);
            String me = r.userId();
            String user = r.has("userId") ? r.param("userId") : me;
            if (!user.equals(me) && num(d, "share") == 1) throw new CloudError(BAD_PARAM, "only the owner removes other users");
            String id = d.get("deviceId").getAsString();
            if (!state.devices(user).removeIf(x -> id.equals(x.get("deviceId").getAsString()) && num(x, "share") == 1)) {
                throw new CloudError(NOT_EXIST, "no share of " + id + " with " + user);
            }
            return null;
        });
        // the users a device is shared with (share 1 in their lists)
        s.route("/v1/device/auth/getDeviceAuthUser", r -> {
            String id = mine(r).get("deviceId").getAsString();
            JsonArray out = new JsonArray();
            for (String user : state.devices.keySet()) {
                for (JsonObject x : snapshot(user)) {
                    if (!id.equals(x.get("deviceId").getAsString()) || num(x, "share") != 1) continue;
                    JsonObject a = state.accounts.get(user);
                    JsonObject u = new JsonObject();
                    u.addProperty("userId", user);
                    u.addProperty("userName", a == null ? user : text(a, "userName", text(a, "phone", text(a, "email", user))));
                    u.addProperty("avatar", a == null ? "" : text(a, "avatar", ""));
                    u.addProperty("authTime", text(x, "authTime", ""));
                    out.add(u);
                }
            }
            return out;
        });
        s.route("/v1/device/upgrade/check", r -> {
            JsonObject d = mine(r);
            JsonObject st = deviceState(d);
            JsonObject fw = firmware(d);
            JsonObject out = new JsonObject();
            String version = st.get("version").getAsString();
            String latest = fw == null ? version : fw.get("newVersion").getAsString();
            out.addProperty("deviceVersionId", fw == null ? 0 : fw.get("deviceVersionId").getAsInt());
            out.addProperty("oldDeviceVersion", version);
            out.addProperty("newDeviceVersion", latest.equals(version) ? "" : latest);
            return out;
        });
        s.route("/v1/device/upgrade/confirm", r -> {
            JsonObject d = mine(r);
            JsonObject st = deviceState(d);
            JsonObject fw = firmware(d);
            if (fw == null || fw.get("newVersion").getAsString().equals(st.get("version").getAsString())
                    || parseInt(r.param("deviceVersionId")) != fw.get("deviceVersionId").getAsInt()) {
                throw new CloudError(NO_UPGRADE, "no such firmware for this device");
            }
            JsonObject up = new JsonObject();
            up.addProperty("deviceVersionId", fw.get("deviceVersionId").getAsInt());
            up.addProperty("progress", 0);
            up.addProperty("upgradeStatus", 1);
            st.add("upgrade", up);
            return null;
        });
        s.route("/v1/device/upgrade/getProgress", r -> {
            JsonObject st = deviceState(mine(r));
            JsonObject up = upgrade(st, r);
            if (st.get("onlineStatus").getAsInt() == 2) {
                up.addProperty("upgradeStatus", 3);
            } else if (up.get("upgradeStatus").getAsInt() == 1) {
                int p = Math.min(100, up.get("progress").getAsInt() + firmware(mine(r)).get("step").getAsInt());
                up.addProperty("progress", p);
                if (p == 100) up.addProperty("upgradeStatus", 2);
            }
            return up;
        });
        s.route("/v1/device/upgrade/confirmSuccess", r -> {
            JsonObject d = mine(r);
            JsonObject st = deviceState(d);
            JsonObject up = upgrade(st, r);
            if (up.get("progress").getAsInt() != 100 || up.get("upgradeStatus").getAsInt() != 2) {
                throw new CloudError(NO_UPGRADE, "the update has not finished");
            }
            st.addProperty("version", firmware(d).get("newVersion").getAsString());
            st.remove("upgrade");
            return null;
        });
        // switches for a run started alone: /stub/device/online?deviceId=..&onlineStatus=1|2,
        // /stub/device/report?deviceId=..&part=run|error&json={..}
        s.route("/stub/device/online", r -> {
            setOnline(r.param("deviceId"), "1".equals(r.param("onlineStatus")));
            return null;
        });
        s.route("/stub/device/report", r -> {
            report(r.param("deviceId"), r.param("part"), new JsonParser().parse(r.param("json")).getAsJsonObject());
            return null;
        });
    }

    /** Takes a device on or off line (the device's side of it); the device server pushes the status. */
    public void setOnline(String deviceId, boolean online) {
        JsonObject st = devices.get(deviceId);
        if (st == null) return;
        st.addProperty("onlineStatus", online ? 1 : 2);
        push(deviceId, 110, "{onlineStatus=" + (online ? 1 : 2) + "}");
    }

    /** The device reports a change of its "run" or "error" data; the device server pushes the whole part. */
    public void report(String deviceId, String part, JsonObject change) {
        JsonObject data = data(deviceId, part);
        if (data == null || !(part.equals("run") || part.equals("error"))) return;
        merge(data, change);
        push(deviceId, part.equals("run") ? 101 : 102, data.toString());
    }

    private void push(String deviceId, int code, String jsonData) {
        ((MqttRoutes) state.parts.get("mqtt")).push(deviceId, code, jsonData);
    }

    /** The stored config, run or error data of a device ("config", "run", "error"). */
    public JsonObject data(String deviceId, String part) {
        JsonObject st = devices.get(deviceId);
        return st == null ? null : st.getAsJsonObject(part);
    }

    private Object setConfig(Req r, boolean offline) throws CloudError {
        JsonObject d = mine(r);
        JsonObject st = deviceState(d);
        if (!offline && st.get("onlineStatus").getAsInt() == 2) throw new CloudError(OFFLINE, "device offline");
        JsonObject sent;
        try {
            sent = new JsonParser().parse(r.param("json")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new CloudError(BAD_PARAM, "json is not a JSON object");
        }
        sent.remove("updateFlag");
        JsonObject config = st.getAsJsonObject("config");
        JsonObject run = st.getAsJsonObject("run");
        merge(config, sent);
        JsonObject p = products.get(num(d, "productId"));
        JsonObject follow = p == null ? new JsonObject() : p.getAsJsonObject("follow");
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            if (follow.has(e.getKey())) run.add(follow.get(e.getKey()).getAsString(), e.getValue());
            else if (run.has(e.getKey())) run.add(e.getKey(), e.getValue());
        }
        if (st.get("onlineStatus").getAsInt() != 2) {
            String id = d.get("deviceId").getAsString();
            push(id, 100, config.toString());
            push(id, 101, run.toString());
        }
        return null;
    }

    /** The runtime state of a device, made on first use from its product's fields. */
    private JsonObject deviceState(JsonObject d) {
        return devices.computeIfAbsent(d.get("deviceId").getAsString(), id -> {
            JsonObject p = products.get(num(d, "productId"));
            JsonObject st = new JsonObject();
            st.add("config", zeros(p, "config"));
            st.add("run", zeros(p, "run"));
            st.add("error", zeros(p, "error"));
            st.addProperty("onlineStatus", d.has("onlineStatus") ? num(d, "onlineStatus") : 1);
            JsonObject fw = p == null ? null : p.getAsJsonObject("firmware");
            st.addProperty("version", d.has("version") ? d.remove("version").getAsString()
                    : fw == null ? "1.0.0" : fw.get("version").getAsString());
            return st;
        });
    }

    private static JsonObject zeros(JsonObject p, String part) {
        JsonObject o = new JsonObject();
        if (p == null || !p.has(part)) return o;
        for (JsonElement f : p.getAsJsonArray(part)) {
            String name = f.getAsString().split(":")[0];
            if (!name.equals("updateFlag")) o.addProperty(name, 0);
        }
        return o;
    }

    /** The protocol list of a product as the app's ProtocolManager reads it. */
    private static JsonObject protocol(JsonObject p) {
        JsonObject out = new JsonObject();
        out.add("productId", p.get("productId"));
        out.add("protocolDate", p.get("protocolDate"));
        JsonArray list = new JsonArray();
        String[][] parts = {{"config", "0104"}, {"run", "0105"}, {"error", "0106"}};
        for (String[] part : parts) {
            if (!p.has(part[0])) continue;
            JsonObject b = new JsonObject();
            b.add("productId", p.get("productId"));
            b.add("productVersion", p.get("protocolVersion"));
            b.add("deviceType", p.get("deviceTypeId"));
            b.add("deviceSubType", p.get("deviceSubtypeId"));
            b.addProperty("command", p.has("commands") ? p.getAsJsonObject("commands").get(part[0]).getAsString() : part[1]);
            JsonArray fields = new JsonArray();
            for (JsonElement f : p.getAsJsonArray(part[0])) {
                String[] nl = f.getAsString().split(":");
                JsonObject field = new JsonObject();
                field.addProperty("property", nl[0]);
                field.addProperty("length", nl.length > 1 ? Integer.parseInt(nl[1]) : 1);
                fields.add(field);
            }
            b.add("fields", fields);
            list.add(b);
        }
        out.add("list", list);
        return out;
    }

    private JsonObject firmware(JsonObject d) {
        JsonObject p = products.get(num(d, "productId"));
        return p == null ? null : p.getAsJsonObject("firmware");
    }

    private static JsonObject upgrade(JsonObject st, Req r) throws CloudError {
        JsonObject up = st.getAsJsonObject("upgrade");
        if (up == null || parseInt(r.param("deviceVersionId")) != up.get("deviceVersionId").getAsInt()) {
            throw new CloudError(NO_UPGRADE, "no update running");
        }
        return up;
    }

    /** The caller's record of the request's deviceId; 100022000 when it is not in the caller's list. */
    private JsonObject mine(Req r) throws CloudError {
        String id = r.param("deviceId");
        for (JsonObject d : snapshot(r.userId())) {
            if (d.get("deviceId").getAsString().equals(id)) return d;
        }
        throw new CloudError(NOT_EXIST, "device " + id + " does not exist");
    }

    private List<JsonObject> snapshot(String userId) {
        List<JsonObject> list = state.devices(userId);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** A non-empty text field of o, else def. */
    private static String text(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
