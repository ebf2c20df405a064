// Stand-in for the vendor cloud: the message centre (types, pages, delete, read, update) and the
// friend / shared-device answers that messages lead to.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Each user gets the seed messages on first use (state.parts "message": userId -> messages, newest
 * first). Listing a page marks its messages read; friends agreed are kept in state.parts "friend".
 */
public class MessageRoutes {
    private final CloudServer s;
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> messages;
    private final Map<String, Set<String>> friends;

    @SuppressWarnings("unchecked")
    public MessageRoutes(CloudServer s) {
        this.s = s;
        seed = s.seed("message").getAsJsonObject();
        messages = (Map<String, List<JsonObject>>) s.state.parts.computeIfAbsent("message", k -> new ConcurrentHashMap<>());
        friends = (Map<String, Set<String>>) s.state.parts.computeIfAbsent("friend", k -> new ConcurrentHashMap<>());
        s.state.parts.put("messageRoutes", this);
        // the user who asks to be a friend and shares a device
        JsonObject sharer = seed.getAsJsonObject("sharer");
        s.state.accounts.putIfAbsent(sharer.get("userId").getAsString(), sharer);
        List<JsonObject> devices = s.state.devices(sharer.get("userId").getAsString());
        if (devices.isEmpty()) devices.add(seed.getAsJsonObject("sharedDevice").deepCopy());

        s.route("/v1/app/cms/message/getMsgTypeList", this::types);
        s.route("/v1/app/cms/message/getListByPage", this::page);
        s.route("/v1/app/cms/message/get", r -> find(r.param("messageId")));
        s.route("/v1/app/cms/message/delete", r -> {
            JsonObject m = own(r);
            mine(r.userId()).remove(m);
            return null;
        });
        s.route("/v1/app/cms/message/msgReaded", r -> {
            find(r.param("messageId")).addProperty("read", true);
            return null;
        });
        s.route("/v1/app/cms/message/update", r -> {
            JsonObject m = own(r);
            m.addProperty("status", 2);
            m.addProperty("read", true);
            return null;
        });
        s.route("/v1/friend/agree", this::agreeFriend);
        s.route("/v1/device/product/getBydeviceId", r -> {
            r.userId();
            JsonObject d = device(r.param("deviceId"));
            if (d == null) throw new CloudError(100022006, "device not found");
            return d;
        });
        s.route("/v1/device/auth/agree", this::agreeDevice);
        s.route("/v1/app/cms/message/icon", this::icon);
        s.route("/v1/app/cms/message/page", r -> {
            JsonObject m = find(r.param("messageId"));
            String html = "<html><head><title>" + esc(str(m, "title")) + "</title></head><body><h3>"
                    + esc(str(m, "title")) + "</h3><p>" + esc(str(m, "description")) + "</p></body></html>";
            return new Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The messages of userId, newest first (the seed's on first use). */
    public List<JsonObject> mine(String userId) {
        return messages.computeIfAbsent(userId, k -> {
            List<JsonObject> list = Collections.synchronizedList(new ArrayList<>());
            for (JsonElement e : seed.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                long id = s.state.nextId();
                m.addProperty("messageId", id);
                m.addProperty("createTime", s.state.now() - m.remove("minutesAgo").getAsLong() * 60_000L);
                if (m.has("businessParam")) {
                    m.addProperty("businessParam", m.get("businessParam").getAsString()
                            .replace("{host}", s.url()).replace("{id}", String.valueOf(id)));
                }
                m.addProperty("icon", icon(m.get("messageType").getAsInt()));
                m.addProperty("read", false);
                list.add(m);
            }
            list.sort(NEWEST_FIRST);
            return list;
        });
    }

    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator
            .comparingLong((JsonObject m) -> m.get("createTime").getAsLong())
            .thenComparingLong(m -> m.get("messageId").getAsLong()).reversed();

    private Object types(Req r) throws CloudError {
        List<JsonObject> all = snapshot(r.userId());
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            int type = t.get("messageType").getAsInt();
            int unread = 0;
            JsonObject latest = null;
            for (JsonObject m : all) {
                if (m.get("messageType").getAsInt() != type) continue;
                if (latest == null) latest = m;
                if (!m.get("read").getAsBoolean()) unread++;
            }
            t.addProperty("icon", icon(type));
            t.addProperty("unreadCount", unread);
            t.addProperty("description", latest == null ? "" : str(latest, "description"));
            t.addProperty("createTime", latest == null ? 0 : latest.get("createTime").getAsLong());
            out.add(t);
        }
        return out;
    }

    /** pageRows messages of messageType after the messageId cursor (from the newest without one). */
    private Object page(Req r) throws CloudError {
        String type = r.param("messageType");
        int rows = r.has("pageRows") ? Integer.parseInt(r.param("pageRows")) : 10;
        List<JsonObject> ofType = new ArrayList<>();
        for (JsonObject m : snapshot(r.userId())) {
            if (m.get("messageType").getAsString().equals(type)) ofType.add(m);
        }
        int from = 0;
        if (r.has("messageId")) {
            from = ofType.size();
            for (int i = 0; i < ofType.size(); i++) {
                if (ofType.get(i).get("messageId").getAsString().equals(r.param("messageId"))) from = i + 1;
            }
        }
        int to = Math.min(ofType.size(), from + rows);
        JsonArray list = new JsonArray();
        for (JsonObject m : ofType.subList(from, to)) {
            list.add(m.deepCopy());
            m.addProperty("read", true);
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageRows", rows);
        page.addProperty("totalRows", ofType.size());
        page.addProperty("hasNextPage", to < ofType.size());
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.add("page", page);
        return out;
    }

    private Object agreeFriend(Req r) throws CloudError {
        String uid = r.userId();
        String friendId = r.param("friendId");
        if (pending(uid, 1, friendId) == null) throw new CloudError(100021001, "no friend request from " + friendId);
        friends.computeIfAbsent(uid, k -> Collections.synchronizedSet(new HashSet<>())).add(friendId);
        friends.computeIfAbsent(friendId, k -> Collections.synchronizedSet(new HashSet<>())).add(uid);
        return null;
    }

    /** The shared device joins the user's device list (share 1); agreeing twice changes nothing. */
    private Object agreeDevice(Req r) throws CloudError {
        String uid = r.userId();
        String deviceId = r.param("deviceId");
        List<JsonObject> list = s.state.devices(uid);
        synchronized (list) {
            for (JsonObject d : list) {
                if (deviceId.equals(str(d, "deviceId"))) return null;
            }
        }
        JsonObject d = device(deviceId);
        if (d == null || pending(uid, 2, deviceId) == null) throw new CloudError(100022006, "no invitation for device " + deviceId);
        JsonObject shared = d.deepCopy();
        shared.addProperty("share", 1);
        list.add(shared);
        return null;
    }

    private JsonObject pending(String uid, int type, String businessParam) {
        for (JsonObject m : snapshot(uid)) {
            if (m.get("messageType").getAsInt() == type && m.get("status").getAsInt() == 1
                    && str(m, "businessParam").equals(businessParam)) return m;
        }
        return null;
    }

    /** A device of any user by deviceId (its owner's record), or null. */
    private JsonObject device(String deviceId) {
        for (List<JsonObject> list : s.state.devices.values()) {
            synchronized (list) {
                for (JsonObject d : list) {
                    if (str(d, "deviceId").equals(deviceId)) return d;
                }
            }
        }
        return null;
    }

    /** The caller's message of the messageId param. */
    private JsonObject own(Req r) throws CloudError {
        for (JsonObject m : snapshot(r.userId())) {
            if (m.get("messageId").getAsString().equals(r.param("messageId"))) return m;
        }
        throw new CloudError(100022001, "message not found");
    }

    /** A message of any user (read and detail calls may come without a token). */
    private JsonObject find(String messageId) throws CloudError {
        for (String uid : messages.keySet()) {
            for (JsonObject m : snapshot(uid)) {
                if (m.get("messageId").getAsString().equals(messageId)) return m;
            }
        }
        throw new CloudError(100022001, "message not found");
    }

    private List<JsonObject> snapshot(String uid) {
        List<JsonObject> list = mine(uid);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private String icon(int type) {
        return s.url() + "/v1/app/cms/message/icon?type=" + type;
    }

    /** A 48x48 PNG in the type's colour. */
    private Object icon(Req r) {
        int type = r.has("type") ? Integer.parseInt(r.param("type")) : 0;
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(type / 6f, 0.6f, 0.9f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw("image/png", out.toByteArray());
    }

    private static String str(JsonObject o, String name) {
        JsonElement v = o.get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
