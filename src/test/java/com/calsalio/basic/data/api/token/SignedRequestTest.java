/*
 * Sends requests of the SDK's own APIs through the app's networking to a CloudServer on a free
 * port, and checks what the server recorded. setUp initialises OkHttp, points the host at the
 * server and stores auth for user 10001, so requests carry an access token. await is shared with
 * RequestRulesTest: it subscribes to an observable and pumps the main looper until a value or an
 * error arrives, noting for each result whether it came on the main thread. requests filters the
 * server's log by path, so tests can count refreshes and resends and read the params each request
 * carried.
 */
package com.calsalio.basic.data.api.token;

import android.os.Looper;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.login.LoginModel;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cloud.CloudServer;
import cloud.Req;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signed requests of the SDK's own APIs through RetrofitManager, OkHttpManager and HeTInterceptor
 * against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    private CloudServer s;

    @Before
    public void setUp() {
        AppNetDelegate.initOkHttp(RuntimeEnvironment.getApplication());
        s = CloudServer.start(0);
        AppGlobalHost.setHostHttp(s.url());
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(s.state.issueAuth("10001"), AuthModel.class));
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** Subscribes, then idles the main looper until a result or an error arrives (5 s at most). */
    static <T> Object await(Observable<T> o, List<Boolean> onMain) throws InterruptedException {
        // Holds either the result or the Throwable, whichever arrives first. A null return means
        // nothing arrived within the limit.
        AtomicReference<Object> out = new AtomicReference<>();
        o.subscribe(t -> {
            // One entry per result, recording whether it was delivered on the main looper. Errors
            // add no entry.
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            out.set(t);
        }, out::set);
        // 250 rounds of 20 ms give the 5 s limit. Idling the main looper runs the results posted
        // to it, which Robolectric otherwise holds back.
        for (int i = 0; i < 250 && out.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out.get();
    }

    private List<Req> requests(String path) {
        List<Req> list = new ArrayList<>();
        // s.requests is read under its own lock, because the server can add to it from its own
        // thread.
        synchronized (s.requests) {
            for (Req r : s.requests) if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    @Test
    public void logoutReachesCloudSignedAndArrivesOnMainThread() throws Exception {
        String token = TokenManager.getInstance().getAuthModel().getAccessToken();
        List<Boolean> onMain = new ArrayList<>();
        ApiResult<?> result = (ApiResult<?>) await(new LoginModel().logout(), onMain);

        assertEquals(0, result.getCode());
        // Exactly one result, delivered on the main thread.
        assertEquals("[true]", onMain.toString());
        Req r = requests("/v1/account/logout").get(0);
        assertEquals("POST", r.method);
        assertEquals("30689", r.param("appId"));
        assertEquals(token, r.param("accessToken"));
        // The timestamp has 13 digits, the width of a millisecond time, and the sign is 32
        // characters long.
        assertTrue(r.param("timestamp").matches("\\d{13}"));
        assertEquals(32, r.param("sign").length());
        // After logout the server no longer knows the token.
        assertNull(s.state.tokens.get(token));
    }

    @Test
    public void expiredTokenIsRefreshedAndRequestRetriedOnce() throws Exception {
        String old = TokenManager.getInstance().getAuthModel().getAccessToken();
        // Expires the current token on the server, so the first logout is refused.
        s.expireToken();

        ApiResult<?> result = (ApiResult<?>) await(new LoginModel().logout(), new ArrayList<>());

        assertEquals(0, result.getCode());
        String fresh = TokenManager.getInstance().getAuthModel().getAccessToken();
        assertNotEquals(old, fresh);
        // One refresh and two logout requests: the first with the old token, the resend with the
        // new one.
        assertEquals(1, requests("/v1/account/token/refresh").size());
        List<Req> calls = requests("/v1/account/logout");
        assertEquals(2, calls.size());
        assertEquals(old, calls.get(0).param("accessToken"));
        assertEquals(fresh, calls.get(1).param("accessToken"));
    }

    @Test
    public void logoutCodePostsLoginoutAndClearsToken() throws Exception {
        List<Object> events = new ArrayList<>();
        RxBus.getInstance().register("loginout", events::add);
        // The next request gets the server's logout code.
        s.logoutCode();

        // the interceptor cancels every running call, this one too
        Object result = await(new LoginModel().logout(), new ArrayList<>());

        // Instead of a result, the call ends in an IOException with the message Canceled. One
        // loginout event is posted and the stored auth is cleared.
        assertEquals("Canceled", ((IOException) result).getMessage());
        assertEquals(1, events.size());
        assertNull(TokenManager.getInstance().getAuthModel());
        // Unregistered so the subscriber does not outlive this test.
        RxBus.getInstance().unregister("loginout");
    }

    @Test
    public void uploadArrivesAsMultipartAndNonZeroCodeAsApiException() throws Exception {
        // The route echoes the user id, deviceId and the file's bytes, so one string shows that
        // all three arrived in the multipart body.
        s.route("/v1/test/upload", r -> r.userId() + ":" + r.param("deviceId") + ":" + new String(r.files.get("file"), StandardCharsets.UTF_8));

        ApiResult<?> ok = (ApiResult<?>) await(Api.getInstance().uploadDeviceFiles("/v1/test/upload", "d1", "abc".getBytes(StandardCharsets.UTF_8)), new ArrayList<>());
        assertEquals("10001:d1:abc", ok.getData());
        // a token that ran out: refreshed, and the upload sent again as a form
        s.expireToken();
        ok = (ApiResult<?>) await(Api.getInstance().uploadDeviceFiles("/v1/test/upload", "d1", "abc".getBytes(StandardCharsets.UTF_8)), new ArrayList<>());
        assertEquals("10001:d1:abc", ok.getData());

        // With auth cleared, the upload ends in an ApiException with code 100010100. onMain stays
        // empty because only results are recorded.
        TokenManager.getInstance().clearAuth();
        List<Boolean> onMain = new ArrayList<>();
        Object error = await(Api.getInstance().uploadDeviceFiles("/v1/test/upload", "d1", new byte[1]), onMain);
        assertEquals(100010100, ((ApiException) error).getCode());
        assertTrue(onMain.isEmpty());
    }
}
