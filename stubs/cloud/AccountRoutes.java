// Stand-in for the vendor cloud (sign-in service): accounts, verification codes, passwords, profile,
// bound accounts, location, QR login, third-party accounts and push; also the WeChat and Weibo open
// platform answers that the third-party login reads.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The account API of hetloginbizsdk (HetLoginSDKRequestURL). Passwords are kept as MD5 hex. */
public class AccountRoutes {
    /** Unknown account (the login screen fills in "phone/email" and the account). */
    public static final int NOT_REGISTERED = 100021001;
    /** Account already registered or bound to another user. */
    public static final int REGISTERED = 100021000;
    /** Wrong password. */
    public static final int WRONG_PASSWORD = 100021500;
    /** Wrong verification code. */
    public static final int WRONG_CODE = 100021300;
    /** Unknown or used verification ticket ("random"). */
    public static final int WRONG_RANDOM = 100021301;
    /** Unknown or unscanned QR login. */
    public static final int QR_INVALID = 100021800;

    private final CloudServer server;
    private final CloudState state;
    private final JsonObject seed;
    /** "purpose:account" -> the code last sent. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** random -> account whose code was checked. */
    private final Map<String, String> randoms = new ConcurrentHashMap<>();
    /** "type:thirdId" -> userId. */
    private final Map<String, String> thirdAccounts = new ConcurrentHashMap<>();
    /** QR uuid -> "" (made), "scanned:userId" or "login:userId". */
    private final Map<String, String> qr = new ConcurrentHashMap<>();
    /** push deviceId -> userId. */
    private final Map<String, String> push = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public AccountRoutes(CloudServer s) {
        server = s;
        state = s.state;
        state.parts.put("account", this);
        JsonElement e = s.seed("account");
        seed = e == null ? new JsonObject() : e.getAsJsonObject();
        if (seed.has("accounts")) {
            for (JsonElement a : seed.getAsJsonArray("accounts")) {
                JsonObject acc = a.getAsJsonObject();
                state.accounts.put(acc.get("userId").getAsString(), acc);
            }
        }
        s.route("/v1/account/checkPhone", r -> str("phoneRegex"));
        s.route("/v1/account/login", this::login);
        s.route("/v1/account/sms/getVeriCode", r -> {
            existing(r.param("mobilePhone"));
            return sendCode("sms", r.param("mobilePhone"));
        });
        s.route("/v1/account/sms/login", r -> {
            JsonObject acc = existing(r.param("mobilePhone"));
            checkCode("sms", r.param("mobilePhone"), r.param("code"));
            return state.issueAuth(uid(acc));
        });
        s.route("/v1/account/register/getVeriCode", r -> {
            if (state.account(r.param("account")) != null) throw new CloudError(REGISTERED, "account registered");
            return sendCode("register", r.param("account"));
        });
        s.route("/v1/account/register/checkVeriCode", r -> ticket("register", r));
        s.route("/v1/account/register", this::register);
        s.route("/v1/account/password/getVeriCode", r -> {
            existing(r.param("account"));
            return sendCode("password", r.param("account"));
        });
        s.route("/v1/account/password/checkVeriCode", r -> ticket("password", r));
        s.route("/v1/account/password/reset", r -> {
            JsonObject acc = existing(redeem(r));
            acc.addProperty("password", r.param("password"));
            return null;
        });
        s.route("/v1/account/password/update", r -> {
            JsonObject acc = user(r);
            checkPassword(acc, r.param("oldPassword"));
            acc.addProperty("password", r.param("password"));
            return null;
        });
        s.route("/v1/account/password/set", r -> {
            user(r).addProperty("password", r.param("password"));
            return null;
        });
        s.route("/v1/account/bind/getVeriCode", r -> {
            JsonObject acc = user(r);
            JsonObject other = state.account(r.param("account"));
            if (other != null && other != acc) throw new CloudError(REGISTERED, "account registered");
            return sendCode("bind:" + uid(acc), r.param("account"));
        });
        s.route("/v1/account/bind/setAccount", r -> {
            JsonObject acc = user(r);
            String account = r.param("account");
            checkCode("bind:" + uid(acc), account, r.param("code"));
            acc.addProperty(account.contains("@") ? "email" : "phone", account);
            if (r.has("password")) acc.addProperty("password", r.param("password"));
            return null;
        });
        s.route("/v1/account/bind/checkPassword", r -> {
            checkPassword(user(r), r.param("password"));
            return null;
        });
        s.route("/v1/account/third/listBind", this::listBind);
        s.route("/v1/account/third/query", r -> {
            JsonObject q = new JsonObject();
            q.addProperty("first", thirdAccounts.containsKey(r.param("type") + ":" + r.param("thirdId")) ? 1 : 0);
            return q;
        });
        s.route("/v1/account/third/bind", this::thirdBind);
        s.route("/v1/user/get", r -> userInfo(user(r)));
        s.route("/v1/user/update", r -> {
            JsonObject acc = user(r);
            for (String f : new String[]{"userName", "sex", "birthday", "weight", "height", "city"}) {
                if (r.params.containsKey(f)) acc.addProperty(f, r.param(f));
            }
            return null;
        });
        s.route("/v1/user/uploadAvatar", this::uploadAvatar);
        s.route("/v1/web/env/location/get", r -> {
            user(r);
            return seed.get("location");
        });
        s.route("/v1/web/env/location/provincialCascade", r -> {
            user(r);
            return "1".equals(r.param("countryId")) ? seed.get("cascade") : new JsonArray();
        });
        s.route("/v1/account/qrcode/login", r -> {
            String uid = user(r).get("userId").getAsString();
            String st = r.param("uuid") == null ? null : qr.get(r.param("uuid"));
            if (st == null || !st.equals("scanned:" + uid)) throw new CloudError(QR_INVALID, "qrcode invalid");
            qr.put(r.param("uuid"), "login:" + uid);
            return null;
        });
        s.route("/v1/push/bind", r -> {
            push.put(r.param("deviceId"), uid(user(r)));
            return null;
        });
        s.route("/v1/push/unbind", r -> {
            user(r);
            push.remove(r.param("deviceId"));
            return null;
        });
        // open platforms (their own JSON, not the envelope)
        s.route("/sns/oauth2/access_token", r -> {
            JsonObject o = new JsonObject();
            if (!r.has("code")) return raw(error("errcode", 40029, "errmsg", "invalid code"));
            // Any code is accepted, the same appid and code always give the same openid, and the
            // secret and grant_type are never checked. The real open-platform token endpoint
            // accepts each code only once.
            String openid = "wx" + BasicRoutes.md5(r.param("appid") + r.param("code")).substring(0, 16);
            o.addProperty("access_token", "wx-" + UUID.randomUUID());
            o.addProperty("expires_in", 7200);
            o.addProperty("openid", openid);
            o.addProperty("unionid", "u" + openid);
            o.addProperty("scope", "snsapi_userinfo");
            return raw(o);
        });
        s.route("/sns/userinfo", r -> {
            // Any access_token and openid pair is accepted without checking that the token was
            // issued. The nickname and sex follow a fixed pattern instead of a real user's
            // profile.
            if (!r.has("access_token") || !r.has("openid")) return raw(error("errcode", 41001, "errmsg", "access_token missing"));
            JsonObject o = new JsonObject();
            o.addProperty("openid", r.param("openid"));
            o.addProperty("unionid", "u" + r.param("openid"));
            o.addProperty("nickname", "wx_" + r.param("openid").substring(2, 8));
            o.addProperty("sex", 1);
            o.addProperty("headimgurl", "");
            return raw(o);
        });
        s.route("/2/users/show.json", r -> {
            // Any token is accepted, and every uid gets the same gender, province and city, where
            // the real service answers with that user's own data.
            if (!r.has("access_token") || !r.has("uid")) return raw(error("error_code", 21301, "error", "auth faild"));
            String uid = r.param("uid");
            JsonObject o = new JsonObject();
            o.addProperty("idstr", uid);
            o.addProperty("screen_name", "weibo_" + uid.substring(Math.max(0, uid.length() - 4)));
            o.addProperty("profile_image_url", "");
            o.addProperty("gender", "m");
            o.addProperty("province", "44");
            o.addProperty("city", "3");
            return raw(o);
        });
    }

    /** The code last sent to account for purpose (sms, register, password, bind:userId); what the SMS or mail carries. */
    public String code(String purpose, String account) {
        return codes.get(purpose + ":" + account);
    }

    /** A new QR login as the web page shows it: its uuid, scannable at QrCode.SCAN_QR_CODE/uuid. */
    public String newQrLogin() {
        final String uuid = UUID.randomUUID().toString().replace("-", "");
        qr.put(uuid, "");
        server.route("/v1/account/qrcode/scan/" + uuid, r -> {
            qr.put(uuid, "scanned:" + uid(user(r)));
            return null;
        });
        return uuid;
    }

    /** "" (not scanned), "scanned:userId" or "login:userId". */
    public String qrState(String uuid) {
        return qr.get(uuid);
    }

    /** The userId a push device is bound to, or null. */
    public String pushUser(String deviceId) {
        return push.get(deviceId);
    }

    private Object login(Req r) throws CloudError {
        JsonObject acc = existing(r.param("account"));
        String stored = acc.has("password") ? acc.get("password").getAsString() : null;
        if (stored == null || !BasicRoutes.md5(stored + BasicRoutes.APP_SECRET).equals(r.param("password"))) {
            throw new CloudError(WRONG_PASSWORD, "password error");
        }
        return state.issueAuth(uid(acc));
    }

    private Object register(Req r) throws CloudError {
        String account = redeem(r);
        if (state.account(account) != null) throw new CloudError(REGISTERED, "account registered");
        JsonObject acc = new JsonObject();
        acc.addProperty("userId", String.valueOf(state.nextId()));
        acc.addProperty(account.contains("@") ? "email" : "phone", account);
        acc.addProperty("userName", "");
        acc.addProperty("password", r.param("password"));
        state.accounts.put(uid(acc), acc);
        return state.issueAuth(uid(acc));
    }

    private Object thirdBind(Req r) throws CloudError {
        String key = r.param("type") + ":" + r.param("thirdId");
        String userId = thirdAccounts.get(key);
        if (userId == null) {
            if (!r.has("thirdId") || !r.has("type")) throw new CloudError(100021408, "bind failed");
            JsonObject acc = new JsonObject();
            userId = String.valueOf(state.nextId());
            acc.addProperty("userId", userId);
            for (String f : new String[]{"userName", "avatar", "sex", "birthday", "weight", "height", "city"}) {
                if (r.has(f)) acc.addProperty(f, r.param(f));
            }
            state.accounts.put(userId, acc);
            thirdAccounts.put(key, userId);
        }
        return state.issueAuth(userId);
    }

    private Object listBind(Req r) throws CloudError {
        JsonObject acc = user(r);
        JsonArray list = new JsonArray();
        if (has(acc, "phone")) list.add(bound(6, acc.get("phone").getAsString()));
        if (has(acc, "email")) list.add(bound(7, acc.get("email").getAsString()));
        for (Map.Entry<String, String> t : thirdAccounts.entrySet()) {
            if (t.getValue().equals(uid(acc))) {
                String[] k = t.getKey().split(":", 2);
                list.add(bound(Integer.parseInt(k[0]), k[1]));
            }
        }
        return list;
    }

    private Object uploadAvatar(Req r) throws CloudError {
        JsonObject acc = user(r);
        final byte[] image = r.files.get("avatar");
        if (image == null || image.length == 0) throw new CloudError(100021600, "avatar missing");
        String path = "/v1/user/avatar/" + uid(acc) + "_" + state.nextId() + ".jpg";
        server.route(path, q -> new Raw("image/jpeg", image));
        String url = server.url() + path;
        acc.addProperty("avatar", url);
        return url;
    }

    private JsonObject userInfo(JsonObject acc) {
        JsonObject u = new JsonObject();
        for (Map.Entry<String, JsonElement> f : acc.entrySet()) {
            if (!f.getKey().equals("password")) u.add(f.getKey(), f.getValue());
        }
        u.addProperty("isSetPwd", has(acc, "password") ? "1" : "0");
        return u;
    }

    private String sendCode(String purpose, String account) throws CloudError {
        if (account == null || account.isEmpty()) throw new CloudError(NOT_REGISTERED, "account missing");
        codes.put(purpose + ":" + account, String.format("%06d", random.nextInt(1000000)));
        return "";
    }

    private void checkCode(String purpose, String account, String code) throws CloudError {
        String sent = codes.get(purpose + ":" + account);
        if (sent == null || !sent.equals(code)) throw new CloudError(WRONG_CODE, "verification code error");
        codes.remove(purpose + ":" + account);
    }

    /** Checks the code of account and answers a one-time ticket for the next step. */
    private String ticket(String purpose, Req r) throws CloudError {
        checkCode(purpose, r.param("account"), r.param("code"));
        String t = UUID.randomUUID().toString().replace("-", "");
        randoms.put(t, r.param("account"));
        return t;
    }

    private String redeem(Req r) throws CloudError {
        String account = r.param("random") == null ? null : randoms.get(r.param("random"));
        if (account == null || !account.equals(r.param("account"))) throw new CloudError(WRONG_RANDOM, "random invalid");
        randoms.remove(r.param("random"));
        return account;
    }

    private void checkPassword(JsonObject acc, String md5) throws CloudError {
        if (!has(acc, "password") || !acc.get("password").getAsString().equals(md5)) {
            throw new CloudError(WRONG_PASSWORD, "password error");
        }
    }

    private JsonObject existing(String account) throws CloudError {
        JsonObject acc = state.account(account);
        if (acc == null) throw new CloudError(NOT_REGISTERED, "account not registered");
        return acc;
    }

    private JsonObject user(Req r) throws CloudError {
        JsonObject acc = state.accounts.get(r.userId());
        if (acc == null) throw new CloudError(100010100, "user missing");
        return acc;
    }

    private Object str(String key) {
        return seed.has(key) ? seed.get(key).getAsString() : "";
    }

    private static String uid(JsonObject acc) {
        return acc.get("userId").getAsString();
    }

    private static boolean has(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() && !o.get(f).getAsString().isEmpty();
    }

    private static JsonObject bound(int type, String name) {
        JsonObject b = new JsonObject();
        b.addProperty("type", type);
        b.addProperty("name", name);
        return b;
    }

    private static JsonObject error(String codeKey, int code, String msgKey, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty(codeKey, code);
        o.addProperty(msgKey, msg);
        return o;
    }

    private static Raw raw(JsonObject o) {
        return new Raw("application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
