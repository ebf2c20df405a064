// Stand-in for the vendor cloud: feedback (with pictures and replies), common problems (help list,
// detail and FAQ page), friends (list, search, request, invite, delete) and sharing devices with a
// friend (shared / not shared lists, invitations).
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Feedback is kept per user (newest first) with its pictures and replies. Friends are the
 * MessageRoutes "friend" sets: a friend request and a device invitation are messages (types 1 and
 * 2) in the other user's message list, which MessageRoutes' agree calls answer. State in
 * state.parts "settings" (this object).
 */
public class SettingsRoutes {
    static final int BAD_PARAM = 100010200;
    static final int NOT_FOUND = 100022404;
    static final int NOT_REGISTERED = AccountRoutes.NOT_REGISTERED;
    /** Adding yourself as a friend. */
    static final int SELF = 100022100;
    /** A friend request or invitation already sent. */
    static final int INVITED = 100021007;
    static final int ALREADY_FRIEND = 100021008;
    static final int NOT_FRIEND = 100021009;

    private final CloudServer s;
    private final CloudState state;
    private final JsonObject seed;
    /** userId -> feedback, newest first; each holds "pictures" (ids) and "replies" (oldest first). */
    private final Map<String, List<JsonObject>> feedback = new ConcurrentHashMap<>();
    /** feedbackPicId -> {"userId","bytes"} of the uploads. */
    private final Map<String, Object[]> pictures = new ConcurrentHashMap<>();
    /** userId -> accounts invited to register. */
    private final Map<String, Set<String>> invites = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> friends;

    @SuppressWarnings("unchecked")
    public SettingsRoutes(CloudServer s) {
        this.s = s;
        state = s.state;
        state.parts.put("settings", this);
        seed = s.seed("settings").getAsJsonObject();
        friends = (Map<String, Set<String>>) state.parts.computeIfAbsent("friend", k -> new ConcurrentHashMap<>());

        s.route("/v1/app/cms/feedback/getList", this::feedbackList);
        s.route("/v1/app/cms/feedback/addFeedback", this::addFeedback);
        s.route("/v1/app/cms/feedback/del", r -> {
            mine(r.userId()).remove(ownFeedback(r));
            return null;
        });
        s.route("/v1/app/cms/feedback/file/upload/add", this::upload);
        s.route("/v1/app/cms/feedback/file/upload/getUploads", r -> pictureList(ownFeedback(r).getAsJsonArray("pictures")));
        s.route("/v1/app/cms/feedback/file/get", r -> {
            Object[] p = pictures.get(String.valueOf(r.param("feedbackPicId")));
            if (p == null) throw new CloudError(NOT_FOUND, "no such picture");
            byte[] b = (byte[]) p[1];
            boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            return new Raw(png ? "image/png" : "image/jpeg", b);
        });
        s.route("/v1/app/cms/feedback/replylist", this::replyList);
        s.route("/v1/app/cms/feedback/reply", this::reply);

        s.route("/v1/app/cms/help/getHelpList", r -> page(seed.getAsJsonArray("faqs"), r));
        s.route("/v1/app/cms/help/getHelp", r -> faq(r.param("faqId")).deepCopy());
        s.route("/mobile/app/faq/questions.html", r -> {
            StringBuilder html = new StringBuilder("<html><head><title>FAQ</title></head><body>");
            for (JsonElement e : seed.getAsJsonArray("faqs")) {
                JsonObject f = e.getAsJsonObject();
                html.append("<h4>").append(esc(str(f, "title"))).append("</h4><p>").append(esc(str(f, "content"))).append("</p>");
            }
            return new Raw("text/html;charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });

        s.route("/v1/friend/list", r -> {
            String me = r.userId();
            JsonArray out = new JsonArray();
            for (String id : new ArrayList<>(friendsOf(me))) {
                JsonObject f = new JsonObject();
                f.addProperty("friendId", id);
                f.addProperty("friendName", name(id));
                f.addProperty("avatar", str(account(id), "avatar"));
                f.addProperty("authDeviceCount", String.valueOf(shared(me, id, true).size()));
                out.add(f);
            }
            return out;
        });
        s.route("/v1/user/getUserByAccount", r -> {
            r.userId();
            JsonObject a = state.account(r.param("account"));
            if (a == null) throw new CloudError(NOT_REGISTERED, "the account is not registered");
            JsonObject u = new JsonObject();
            for (String k : new String[]{"userId", "userName", "avatar", "sex", "city"}) {
                u.addProperty(k, str(a, k));
            }
            return u;
        });
        s.route("/v1/friend/add", this::addFriend);
        s.route("/v1/friend/invite", r -> {
            String me = r.userId();
            String account = r.param("account");
            if (account == null || account.trim().isEmpty()) throw new CloudError(BAD_PARAM, "account is empty");
            if (!invites.computeIfAbsent(me, k -> Collections.synchronizedSet(new HashSet<>())).add(account.trim())) {
                throw new CloudError(INVITED, "already invited");
            }
            return null;
        });
        s.route("/v1/friend/delete", r -> {
            String me = r.userId();
            String other = r.param("friendId");
            if (!friendsOf(me).remove(other)) throw new CloudError(NOT_FRIEND, "not a friend");
            friendsOf(other).remove(me);
            // what the two shared with each other goes too
            for (JsonObject d : shared(me, other, true)) unshare(other, str(d, "deviceId"));
            for (JsonObject d : shared(other, me, true)) unshare(me, str(d, "deviceId"));
            return null;
        });

        s.route("/v1/device/auth/getAuthFriendDevice", r -> authDevices(shared(r.userId(), r.param("friendId"), true)));
        s.route("/v1/device/auth/getNotAuthFriendDevice", r -> authDevices(shared(r.userId(), r.param("friendId"), false)));
        s.route("/v1/device/auth/multiInvite", this::multiInvite);
    }

    // ---- feedback

    /** The feedback of userId, newest first (created empty). */
    private List<JsonObject> mine(String userId) {
        return feedback.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private Object feedbackList(Req r) throws CloudError {
        JsonArray all = new JsonArray();
        for (JsonObject f : snapshot(mine(r.userId()))) {
            JsonObject out = f.deepCopy();
            out.remove("pictures");
            out.remove("replies");
            all.add(out);
        }
        return page(all, r);
    }

    private Object addFeedback(Req r) throws CloudError {
        String me = r.userId();
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) throw new CloudError(BAD_PARAM, "content is empty");
        int type = parseInt(r.param("feedbackType"));
        if (type < 1 || type > 5) throw new CloudError(BAD_PARAM, "feedbackType is 1..5");
        JsonObject f = new JsonObject();
        f.addProperty("feedbackId", state.nextId());
        f.addProperty("content", content);
        f.addProperty("contact", r.has("contact") ? r.param("contact") : "");
        f.addProperty("feedbackType", type);
        f.addProperty("source", parseInt(r.param("source")));
        f.addProperty("feedbackTime", state.now());
        if (r.has("productId")) {
            f.add("product", product(me, parseInt(r.param("productId"))));
        } else if (type == 2) {
            throw new CloudError(BAD_PARAM, "a hardware feedback names its product");
        }
        f.add("user", user(me));
        JsonArray pics = new JsonArray();
        if (r.has("feedbackPicId")) {
            for (String id : r.param("feedbackPicId").split(",")) {
                Object[] p = pictures.get(id.trim());
                if (p == null || !me.equals(p[0])) throw new CloudError(BAD_PARAM, "unknown picture " + id);
                pics.add(id.trim());
            }
        }
        f.add("pictures", pics);
        f.add("replies", new JsonArray());
        mine(me).add(0, f);
        return null;
    }

    private Object upload(Req r) throws CloudError {
        String me = r.userId();
        byte[] b = r.files.get("file");
        if (b == null || b.length == 0) throw new CloudError(BAD_PARAM, "no file");
        String id = String.valueOf(state.nextId());
        pictures.put(id, new Object[]{me, b});
        JsonArray ids = new JsonArray();
        ids.add(id);
        return pictureList(ids);
    }

    /** {"pictureUrl":[{"feedbackPicId","feedbackPicUrl"}]} */
    private JsonObject pictureList(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement e : ids) {
            JsonObject p = new JsonObject();
            p.addProperty("feedbackPicId", e.getAsString());
            p.addProperty("feedbackPicUrl", s.url() + "/v1/app/cms/feedback/file/get?feedbackPicId=" + e.getAsString());
            list.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("pictureUrl", list);
        return out;
    }

    /**
     * Replies newest first: pageRows of them; with replyId, those older (upOrDown 0) or newer
     * (upOrDown 1) than it, else page pageIndex.
     */
    private Object replyList(Req r) throws CloudError {
        JsonArray replies = ownFeedback(r).getAsJsonArray("replies");
        List<JsonObject> newestFirst = new ArrayList<>();
        synchronized (replies) {
            for (JsonElement e : replies) newestFirst.add(0, e.getAsJsonObject().deepCopy());
        }
        JsonArray picked = new JsonArray();
        if (r.has("replyId")) {
            long id = Long.parseLong(r.param("replyId"));
            boolean older = !"1".equals(r.param("upOrDown"));
            for (JsonObject x : newestFirst) {
                long xid = x.get("replyId").getAsLong();
                if (older ? xid < id : xid > id) picked.add(x);
            }
            return page(picked, 1, rows(r));
        }
        for (JsonObject x : newestFirst) picked.add(x);
        return page(picked, r);
    }

    private Object reply(Req r) throws CloudError {
        JsonObject f = ownFeedback(r);
        String text = r.param("replyContent");
        if (text == null || text.trim().isEmpty()) throw new CloudError(BAD_PARAM, "replyContent is empty");
        JsonObject x = new JsonObject();
        x.addProperty("replyId", state.nextId());
        x.addProperty("replyContent", text);
        x.add("replyUser", user(r.userId()));
        x.addProperty("replyTime", state.now());
        JsonArray replies = f.getAsJsonArray("replies");
        synchronized (replies) {
            replies.add(x);
        }
        return null;
    }

    private JsonObject ownFeedback(Req r) throws CloudError {
        String id = r.param("feedbackId");
        for (JsonObject f : snapshot(mine(r.userId()))) {
            if (str(f, "feedbackId").equals(id)) return f;
        }
        throw new CloudError(NOT_FOUND, "no such feedback");
    }

    /** The product of one of userId's devices, or the productId alone. */
    private JsonObject product(String userId, int productId) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", productId);
        for (JsonObject d : snapshot(state.devices(userId))) {
            if (parseInt(str(d, "productId")) == productId) {
                p.addProperty("productName", str(d, "productName"));
                p.addProperty("productIcon", str(d, "productIcon"));
                break;
            }
        }
        return p;
    }

    // ---- common problems

    private JsonObject faq(String faqId) throws CloudError {
        for (JsonElement e : seed.getAsJsonArray("faqs")) {
            if (str(e.getAsJsonObject(), "faqId").equals(faqId)) return e.getAsJsonObject();
        }
        throw new CloudError(NOT_FOUND, "no such question");
    }

    // ---- friends and sharing

    private Set<String> friendsOf(String userId) {
        return friends.computeIfAbsent(userId, k -> Collections.synchronizedSet(new HashSet<>()));
    }

    /** A friend request: a type-1 message from the caller in the other user's list. */
    private Object addFriend(Req r) throws CloudError {
        String me = r.userId();
        String other = r.param("friendId");
        if (me.equals(other)) throw new CloudError(SELF, "you can't add yourself");
        if (account(other) == null) throw new CloudError(NOT_REGISTERED, "no such user");
        if (friendsOf(me).contains(other)) throw new CloudError(ALREADY_FRIEND, "already friends");
        if (pending(other, 1, me)) throw new CloudError(INVITED, "already invited");
        message(other, 1, name(me), name(me) + " wants to add you as a friend", me);
        return null;
    }

    /** Invitations to use the caller's devices: a type-2 message each in the friend's list. */
    private Object multiInvite(Req r) throws CloudError {
        String me = r.userId();
        JsonObject to = state.account(r.param("account"));
        if (to == null) throw new CloudError(NOT_REGISTERED, "no such user");
        String other = str(to, "userId");
        if (!r.has("deviceIds")) throw new CloudError(BAD_PARAM, "deviceIds is empty");
        List<JsonObject> devices = new ArrayList<>();
        for (String id : r.param("deviceIds").split(",")) {
            JsonObject d = own(me, id.trim());
            if (d == null) throw new CloudError(BAD_PARAM, "not your device: " + id);
            devices.add(d);
        }
        for (JsonObject d : devices) {
            if (pending(other, 2, str(d, "deviceId"))) continue;
            message(other, 2, name(me), name(me) + " shares the " + str(d, "productName") + " \""
                    + str(d, "deviceName") + "\" with you", str(d, "deviceId"));
        }
        return null;
    }

    /** The owner's devices that other may (authorised) or may not use. */
    private List<JsonObject> shared(String owner, String other, boolean authorised) {
        Set<String> theirs = new HashSet<>();
        for (JsonObject d : snapshot(state.devices(other))) {
            if (parseInt(str(d, "share")) == 1) theirs.add(str(d, "deviceId"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : snapshot(state.devices(owner))) {
            if (parseInt(str(d, "share")) != 1 && theirs.contains(str(d, "deviceId")) == authorised) out.add(d);
        }
        return out;
    }

    private void unshare(String userId, String deviceId) {
        state.devices(userId).removeIf(d -> deviceId.equals(str(d, "deviceId")) && parseInt(str(d, "share")) == 1);
    }

    /** The caller's own (not shared) device deviceId, or null. */
    private JsonObject own(String userId, String deviceId) {
        for (JsonObject d : snapshot(state.devices(userId))) {
            if (str(d, "deviceId").equals(deviceId) && parseInt(str(d, "share")) != 1) return d;
        }
        return null;
    }

    private static JsonArray authDevices(List<JsonObject> devices) {
        JsonArray out = new JsonArray();
        for (JsonObject d : devices) {
            JsonObject a = new JsonObject();
            a.addProperty("deviceId", str(d, "deviceId"));
            a.addProperty("deviceName", str(d, "deviceName"));
            a.addProperty("deviceIcon", str(d, "productIcon"));
            out.add(a);
        }
        return out;
    }

    // ---- messages (kept by MessageRoutes)

    @SuppressWarnings("unchecked")
    private List<JsonObject> messages(String userId) {
        Object routes = state.parts.get("messageRoutes");
        if (routes instanceof MessageRoutes) return ((MessageRoutes) routes).mine(userId);
        Map<String, List<JsonObject>> all = (Map<String, List<JsonObject>>) state.parts.computeIfAbsent("message", k -> new ConcurrentHashMap<>());
        return all.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private boolean pending(String userId, int type, String businessParam) {
        for (JsonObject m : snapshot(messages(userId))) {
            if (parseInt(str(m, "messageType")) == type && parseInt(str(m, "status")) == 1
                    && str(m, "businessParam").equals(businessParam)) return true;
        }
        return false;
    }

    /** A new unread message waiting for an answer (status 1), first in userId's list. */
    private void message(String userId, int type, String title, String description, String businessParam) {
        JsonObject m = new JsonObject();
        m.addProperty("messageId", state.nextId());
        m.addProperty("messageType", type);
        m.addProperty("title", title);
        m.addProperty("description", description);
        m.addProperty("readonly", 1);
        m.addProperty("status", 1);
        m.addProperty("businessParam", businessParam);
        m.addProperty("createTime", state.now());
        m.addProperty("icon", s.url() + "/v1/app/cms/message/icon?type=" + type);
        m.addProperty("read", false);
        messages(userId).add(0, m);
    }

    // ---- helpers

    /** pageRows rows of page pageIndex (from 1) and {"pageIndex","pageRows","totalRows","hasNextPage"}. */
    private static JsonObject page(JsonArray all, Req r) {
        return page(all, r.has("pageIndex") ? Math.max(1, parseInt(r.param("pageIndex"))) : 1, rows(r));
    }

    private static int rows(Req r) {
        return r.has("pageRows") ? Math.max(1, parseInt(r.param("pageRows"))) : 10;
    }

    private static JsonObject page(JsonArray all, int index, int rows) {
        int from = Math.min(all.size(), (index - 1) * rows);
        int to = Math.min(all.size(), from + rows);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) list.add(all.get(i));
        JsonObject pager = new JsonObject();
        pager.addProperty("pageIndex", index);
        pager.addProperty("pageRows", rows);
        pager.addProperty("totalRows", all.size());
        pager.addProperty("hasNextPage", to < all.size());
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.add("pager", pager);
        return out;
    }

    private JsonObject account(String userId) {
        return userId == null ? null : state.accounts.get(userId);
    }

    /** userName, else phone, else email, else the id. */
    private String name(String userId) {
        JsonObject a = account(userId);
        for (String k : new String[]{"userName", "phone", "email"}) {
            if (a != null && !str(a, k).isEmpty()) return str(a, k);
        }
        return userId;
    }

    private JsonObject user(String userId) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", userId);
        u.addProperty("userName", name(userId));
        u.addProperty("avatar", str(account(userId), "avatar"));
        return u;
    }

    private static List<JsonObject> snapshot(List<JsonObject> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement v = o == null ? null : o.get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
