// Stand-in for the vendor cloud: its in-memory data.
package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Shared state of the stand-in; route modules keep their own data in parts. */
public class CloudState {
    /** Accounts by userId: {"userId","phone","email","password",...}. */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** accessToken -> userId (valid tokens only). */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** refreshToken -> userId. */
    public final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Access tokens that ran out (answered 100010101) or were ended by a login elsewhere (100010102). */
    public final Set<String> expiredTokens = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final Set<String> kickedTokens = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Devices by userId. */
    public final Map<String, List<JsonObject>> devices = new ConcurrentHashMap<>();
    /** Free state of the route modules, by a key of their own. */
    public final Map<String, Object> parts = new ConcurrentHashMap<>();
    /** Milliseconds the server clock runs ahead of this machine's. */
    public volatile long clockOffset;
    /** How many of the next signed requests are refused with 100010105. */
    public volatile int signErrors;
    private final AtomicLong ids = new AtomicLong(1000);

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** The account whose userId, phone, email or account field equals name, or null. */
    public JsonObject account(String name) {
        if (name == null) return null;
        for (JsonObject a : accounts.values()) {
            for (String f : new String[]{"userId", "phone", "email", "account"}) {
                JsonElement v = a.get(f);
                if (v != null && !v.isJsonNull() && name.equals(v.getAsString())) return a;
            }
        }
        return null;
    }

    /** The device list of a user (created empty). */
    public List<JsonObject> devices(String userId) {
        return devices.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Issues a new token pair for userId: AuthModel-shaped {"accessToken","refreshToken","expiresIn"}. */
    public JsonObject issueAuth(String userId) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        JsonObject auth = new JsonObject();
        auth.addProperty("accessToken", access);
        auth.addProperty("refreshToken", refresh);
        auth.addProperty("expiresIn", 7 * 24 * 3600);
        return auth;
    }

    /** Ends every token of userId (logout). */
    public void revoke(String userId) {
        tokens.values().removeIf(userId::equals);
        refreshTokens.values().removeIf(userId::equals);
    }
}
