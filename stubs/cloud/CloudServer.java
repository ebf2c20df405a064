// Stand-in for the vendor cloud (HTTPS API, sign-in service): a plain in-memory server on 127.0.0.1.
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves https with the key that the build makes for 127.0.0.1 (-Dcloud.keystore, default
 * target/cloud-tls.p12; clients trust it through the trust store target/cloud-trust.p12).
 * Answers each registered path with {"code":0,"msg":"","data":...} (JSON); a handler's CloudError
 * gives its code; an unknown path gives HTTP 404. Route modules register their paths in the constructor.
 */
public class CloudServer {
    public final CloudState state = new CloudState();
    /** The last requests received, oldest first (at most 200). */
    public final List<Req> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Handler> filters = new ArrayList<>();
    private final Gson gson = new Gson();
    private final HttpsServer server;

    public CloudServer(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // route modules
        new MqttRoutes(this);
        new H5Routes(this);
        new BleRoutes(this);
        new AppRoutes(this);
        new AppDeviceRoutes(this);
        new SettingsRoutes(this);
        new BindRoutes(this);
        new DeviceRoutes(this);
        new AccountRoutes(this);
        new MessageRoutes(this);
        new VersionRoutes(this);
        new BasicRoutes(this);
    }

    /** Starts a server on port (0 = a free port). */
    public static CloudServer start(int port) {
        try {
            CloudServer s = new CloudServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "https://127.0.0.1:port" */
    public String url() {
        return "https://127.0.0.1:" + port();
    }

    private static SSLContext tls() throws IOException {
        char[] pass = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("cloud.keystore", "target/cloud-tls.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        ((MqttRoutes) state.parts.get("mqtt")).stop();
    }

    /** Registers the handler of one exact path, e.g. "/v1/device/getBind". */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** Registers a check that runs before every route; it throws a CloudError to refuse the request. */
    public void filter(Handler f) {
        filters.add(f);
    }

    /** stubs/cloud/seed/name.json from the class path, or null when there is none. */
    public JsonElement seed(String name) {
        InputStream in = CloudServer.class.getResourceAsStream("/cloud/seed/" + name + ".json");
        if (in == null) return null;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every access token issued so far runs out: requests with it get 100010101 until refreshed. */
    public void expireToken() {
        state.expiredTokens.addAll(state.tokens.keySet());
        state.tokens.clear();
    }

    /** The server clock jumps an hour ahead: the app's timestamp is then refused with 100010104. */
    public void timestampError() {
        state.clockOffset += 3600_000L;
    }

    /** The next signed request is refused with 100010105. */
    public void signError() {
        state.signErrors++;
    }

    /** Every current login ends as if made elsewhere: requests with its token get 100010102. */
    public void logoutCode() {
        state.kickedTokens.addAll(state.tokens.keySet());
        state.tokens.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(state, ex);
            synchronized (requests) {
                requests.add(r);
                if (requests.size() > 200) requests.remove(0);
            }
            Handler h = routes.get(r.path);
            if (h == null) {
                send(ex, 404, "text/plain;charset=UTF-8", ("no route " + r.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject out = new JsonObject();
            Object data;
            try {
                for (Handler f : filters) f.handle(r);
                data = h.handle(r);
                out.addProperty("code", 0);
                out.addProperty("msg", "");
            } catch (CloudError e) {
                data = e.data;
                out.addProperty("code", e.code);
                out.addProperty("msg", e.msg);
            }
            if (data instanceof Raw) {
                send(ex, 200, ((Raw) data).contentType, ((Raw) data).body);
                return;
            }
            if (data != null) out.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in alone: port from the first argument or -Dcloud.port (default 8090). */
    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("cloud.port", "8090"));
        CloudServer s = start(port);
        System.out.println("cloud stand-in on " + s.url());
        Thread.currentThread().join();
    }
}
