package cloud;

import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CloudServerTest {
    private CloudServer s;
    private final OkHttpClient client = new OkHttpClient();
    private Req last;

    @Before
    public void setUp() {
        s = CloudServer.start(0);
        s.route("/v1/t/echo", r -> {
            last = r;
            Map<String, Object> d = new HashMap<>();
            d.put("user", r.has("accessToken") ? r.userId() : "");
            return d;
        });
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private JsonObject call(RequestBody body) throws IOException {
        Request.Builder b = new Request.Builder().url(s.url() + "/v1/t/echo");
        try (Response resp = client.newCall(body == null ? b.build() : b.post(body).build()).execute()) {
            assertTrue(resp.header("Content-Type").startsWith("application/json"));
            return new JsonParser().parse(resp.body().string()).getAsJsonObject();
        }
    }

    private JsonObject post(String... kv) throws IOException {
        FormBody.Builder f = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        return call(f.build());
    }

    @Test
    public void formAndMultipartReachTheHandler() throws IOException {
        assertEquals(0, post("name", "a b&c", "appId", "30689").get("code").getAsInt());
        assertEquals("a b&c", last.param("name"));
        assertEquals("POST", last.method);

        call(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("appId", "30689")
                .addFormDataPart("file", "a.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 0, 13, 10}))
                .build());
        assertEquals("30689", last.param("appId"));
        assertEquals("a.png", last.fileNames.get("file"));
        assertEquals(5, last.files.get("file").length);

        try (Response resp = client.newCall(new Request.Builder().url(s.url() + "/v1/none").build()).execute()) {
            assertEquals(404, resp.code());
        }
    }

    @Test
    public void tokenCodes() throws IOException {
        assertEquals(100010100, post("accessToken", "unknown").get("code").getAsInt());
        JsonObject auth = s.state.issueAuth("10001");
        String token = auth.get("accessToken").getAsString();
        assertEquals("10001", post("accessToken", token).getAsJsonObject("data").get("user").getAsString());

        s.expireToken();
        assertEquals(100010101, post("accessToken", token).get("code").getAsInt());
        try (Response resp = client.newCall(new Request.Builder().url(s.url() + "/v1/account/token/refresh")
                .post(new FormBody.Builder().add("refreshToken", auth.get("refreshToken").getAsString()).build()).build()).execute()) {
            String fresh = new JsonParser().parse(resp.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("accessToken").getAsString();
            assertNotEquals(token, fresh);
            assertEquals(0, post("accessToken", fresh).get("code").getAsInt());
            s.logoutCode();
            assertEquals(100010102, post("accessToken", fresh).get("code").getAsInt());
        }
    }

    @Test
    public void timestampAndSignChecks() throws IOException {
        s.timestampError();
        JsonObject r = post("timestamp", String.valueOf(System.currentTimeMillis()));
        assertEquals(100010104, r.get("code").getAsInt());
        assertEquals(s.state.now(), r.get("data").getAsLong(), 5000);
        assertEquals(0, post("timestamp", r.get("data").getAsString()).get("code").getAsInt());

        // the app's own sign passes, a changed field doesn't
        Map<String, String> p = new HetParamsMerge().add("a", "1").add("b", "").setPath("/v1/t/echo")
                .isHttps(true).sign(true).getParams();
        String sign = p.get("sign");
        assertEquals(0, post("a", "1", "b", "", "appId", p.get("appId"), "sign", sign).get("code").getAsInt());
        assertEquals(100010105, post("a", "2", "appId", p.get("appId"), "sign", sign).get("code").getAsInt());
        s.signError();
        assertEquals(100010105, post("a", "1", "appId", p.get("appId"), "sign", sign).get("code").getAsInt());
    }
}
