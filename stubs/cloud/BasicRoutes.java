// Stand-in for the vendor cloud: accounts, tokens, refresh/logout and the codes HeTInterceptor handles.
package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/** Token checks before every route, token refresh, logout, and switches that provoke the codes. */
public class BasicRoutes {
    /** The app's AppConstant.APP_SECRET: the sign and login password key. */
    public static final String APP_SECRET = "c7f1d2e94a3b4f6e8d0a5b2c9e1f3a47";
    /** How far a request's timestamp may be from the server clock. */
    static final long TIMESTAMP_WINDOW = 5 * 60_000L;

    private final CloudState state;

    public BasicRoutes(CloudServer s) {
        state = s.state;
        JsonElement seed = s.seed("basic");
        if (seed != null) {
            for (JsonElement a : seed.getAsJsonObject().getAsJsonArray("accounts")) {
                JsonObject acc = a.getAsJsonObject();
                state.accounts.put(acc.get("userId").getAsString(), acc);
            }
        }
        s.filter(this::check);
        s.route("/v1/account/token/refresh", this::refresh);
        s.route("/v1/account/logout", r -> {
            state.revoke(r.userId());
            return null;
        });
        // switches for a run started alone
        s.route("/stub/expireToken", r -> { s.expireToken(); return null; });
        s.route("/stub/timestampError", r -> { s.timestampError(); return null; });
        s.route("/stub/signError", r -> { s.signError(); return null; });
        s.route("/stub/logoutCode", r -> { s.logoutCode(); return null; });
    }

    /** The codes a real server gives before it looks at the request. */
    private Object check(Req r) throws CloudError {
        // the refresh request may still carry the old access token
        String token = r.path.equals("/v1/account/token/refresh") ? null : r.param("accessToken");
        if (token != null && state.kickedTokens.contains(token)) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            throw new CloudError(100010102, f.format(new Date(state.now())));
        }
        if (token != null && state.expiredTokens.contains(token)) {
            throw new CloudError(100010101, "accessToken expired");
        }
        String ts = r.param("timestamp");
        if (ts != null && ts.matches("\\d{13}") && Math.abs(Long.parseLong(ts) - state.now()) > TIMESTAMP_WINDOW) {
            throw new CloudError(100010104, "timestamp error", state.now());
        }
        String sign = r.param("sign");
        if (sign != null) {
            if (state.signErrors > 0) {
                state.signErrors--;
                throw new CloudError(100010105, "sign error");
            }
            // Some calls of the app sign as http, others as https: either flag passes.
            if (!sign.equals(sign(r.params, r.path, true)) && !sign.equals(sign(r.params, r.path, false))) {
                throw new CloudError(100010105, "sign error");
            }
        }
        return null;
    }

    private Object refresh(Req r) throws CloudError {
        String uid = r.has("refreshToken") ? state.refreshTokens.remove(r.param("refreshToken")) : null;
        if (uid == null) {
            throw new CloudError(100010100, "refreshToken missing or invalid");
        }
        return state.issueAuth(uid);
    }

    /** The sign as the app's HetParamsMerge computes it: MD5 of scheme + path + sorted non-empty "k=v&..." (no sign) + "&" + APP_SECRET. */
    static String sign(Map<String, String> params, String path, boolean https) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5((https ? "https" : "http") + path + sb + "&" + APP_SECRET);
    }

    /**
     * Whether a login password matches: accounts store MD5(password) (seed: "test1234"); the app
     * sends MD5(MD5(password) + APP_SECRET).
     */
    public static boolean passwordMatches(JsonObject account, String sent) {
        JsonElement stored = account.get("password");
        return stored != null && sent != null && sent.equalsIgnoreCase(md5(stored.getAsString() + APP_SECRET));
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
