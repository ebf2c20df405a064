/*
 * Checks the rules that signed requests rest on, against a CloudServer started for each test on a
 * free port, with the app's host pointed at it. setUp initialises OkHttp and resets the
 * TokenManager singleton, so each test starts from what is stored in preferences. It also routes
 * the strategy path to echo its version parameter back as hetTest, which lets a test see a value
 * exactly as it arrived. The tests cover the sign that HetParamsMerge computes, retries after
 * result codes the server is told to return, a non-JSON body handed back as text, and the token
 * surviving a reset of the singleton. Calls are awaited with SignedRequestTest.await.
 */
package com.calsalio.basic.data.api.token;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.login.LoginModel;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.StrategyBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.TreeMap;

import cloud.CloudError;
import cloud.CloudServer;
import cloud.Raw;

import static com.calsalio.basic.data.api.token.SignedRequestTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules signed requests rest on: the sign, the result codes HeTInterceptor recovers from,
 * request values kept as sent, and the token kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
    private CloudServer s;

    @Before
    public void setUp() throws Exception {
        AppNetDelegate.initOkHttp(RuntimeEnvironment.getApplication());
        // Resetting here means no in-memory TokenManager state carries over from an earlier test;
        // only preferences do.
        newTokenManager();
        s = CloudServer.start(0);
        AppGlobalHost.setHostHttp(s.url());
        s.route("/v1/app/strategy/get", r -> Collections.singletonMap("hetTest", r.param("version")));
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** As after a restart: the next getInstance() loads from the preferences. */
    private static void newTokenManager() throws Exception {
        // Sets the private static instance to null by reflection, so getInstance() then builds a
        // new one.
        Field f = TokenManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void login() {
        // Has s issue auth for user 10001 and stores it, as a login would.
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(s.state.issueAuth("10001"), AuthModel.class));
    }

    @Test
    public void signCoversSortedNonEmptyFieldsPathSchemeAndSecret() throws Exception {
        HetParamsMerge merge = new HetParamsMerge().add("b", "2").add("a", "1").add("e", "").setPath("/v1/x").isHttps(true);
        // Expected sign: MD5 over the scheme, the path, the fields sorted by key as a=1&b=2& and
        // the secret. e is left out because its value is empty, and b, added before a, comes
        // second.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("https/v1/xa=1&b=2&" + AppConstant.APP_SECRET).getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, so the hex is always 32 lowercase characters.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, md5)), merge.sign());

        // Turning on sign and timeStamp adds appId and a sign to the params.
        TreeMap<String, String> params = merge.sign(true).timeStamp(true).getParams();
        assertEquals("30689", params.get("appId"));
        // Removing sign and signing the rest again must give the same value, so the sign covers
        // every other param, including the added ones.
        params.remove("sign");
        assertEquals(new HetParamsMerge().addMap(params).setPath("/v1/x").isHttps(true).sign(), merge.getParams().get("sign"));
    }

    @Test
    public void getValuesArriveAsSent() throws Exception {
        // The version holds +, a space, slashes, & and =, which query encoding treats specially.
        // The echo must match it character for character.
        ApiResult<StrategyBean> result = (ApiResult<StrategyBean>) await(Api.getInstance().getStrategy("1.0+b c/d//e&f=g"), new ArrayList<>());
        assertEquals("1.0+b c/d//e&f=g", result.getData().getHetTest());
    }

    @Test
    public void timestampCodeSetsCloudTimeAndRetries() throws Exception {
        // The next request gets the timestamp error code. The call must still succeed once the
        // server's time has been taken and the request sent again.
        s.timestampError();
        ApiResult<StrategyBean> result = (ApiResult<StrategyBean>) await(Api.getInstance().getStrategy("2"), new ArrayList<>());

        assertEquals("2", result.getData().getHetTest());
        // After the retry, the stored timestamp lies within 2 s of the server clock.
        assertTrue(Math.abs(TokenManager.getInstance().getTimestamp() - s.state.now()) < 2000);
    }

    @Test
    public void signCodeRecomputesSignAndRetries() throws Exception {
        login();
        s.signError();
        // The observable is created here, but await subscribes to it only after the clock has been
        // moved.
        rx.Observable<?> logout = new LoginModel().logout();
        // the clock moves on (to the next second) before the retry
        TokenManager.getInstance().setTimestamp(s.state.now() + 3000);
        ApiResult<?> result = (ApiResult<?>) await(logout, new ArrayList<>());
        assertEquals(0, result.getCode());
    }

    @Test
    public void textThatIsNoApiResultComesBackAsIs() throws Exception {
        // Answers with HTML, not an ApiResult JSON body.
        s.route("/v1/test/page", r -> new Raw("text/html;charset=UTF-8", "<html>Busy</html>".getBytes(StandardCharsets.UTF_8)));
        assertEquals("<html>Busy</html>", new HeTHttpApi().getSync(AppGlobalHost.getHost(), "/v1/test/page", null, String.class));
    }

    @Test
    public void tokenAndSignCodesOnAJsonPostSendItAgain() throws Exception {
        login();
        // the first call's first request and the second call's first request are refused
        Deque<Integer> codes = new ArrayDeque<>(Arrays.asList(100010101, 0, 100010105, 0));
        s.route("/v1/test/json", r -> {
            int code = codes.poll();
            // A non-zero code is thrown as a CloudError, so the server replies with that code.
            if (code != 0) throw new CloudError(code, "");
            return r.body;
        });
        // one call for each code: it is sent again, as it was, and answered
        for (int i = 0; i < 2; i++) {
            ApiResult<String> result = new HeTHttpApi().postJsonSync(AppGlobalHost.getHost(), "/v1/test/json", "{\"a\":1}",
                    new TypeToken<ApiResult<String>>() {
                    }.getType());
            assertEquals("{\"a\":1}", result.getData());
        }
        // An empty deque means exactly four requests arrived, one resend per refusal. A fifth
        // request would poll null and fail on unboxing.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void tokenOutlivesRestartAndFirstLoginIsTheFirstEver() throws Exception {
        login();
        // The first login after the reset counts as the first ever.
        assertTrue(TokenManager.getInstance().isFistLogin());
        String token = TokenManager.getInstance().getAuthModel().getAccessToken();

        // After the reset, login state and the token come back from preferences.
        newTokenManager();
        assertTrue(TokenManager.getInstance().isLogin());
        assertEquals(token, TokenManager.getInstance().getAuthModel().getAccessToken());
        login();
        // A second login, after the restart, no longer counts as the first.
        assertFalse(TokenManager.getInstance().isFistLogin());

        // clearAuth must also clear the stored auth, since a new instance then reports logged out.
        TokenManager.getInstance().clearAuth();
        newTokenManager();
        assertFalse(TokenManager.getInstance().isLogin());
    }
}
