/*
 * Checks helpers of the basic library one rule at a time: MD5 and the login hash, the mobile
 * number pattern, rewriting the UTC time in a logout message to Beijing time, network time with a
 * fallback to the local clock, RxPermissions answering from granted permissions or through
 * PermissionsActivity, and LibraryService lookup after the bind SDK's lifecycle registers it. The
 * network time test changes the global host and restores it in a finally block, so later tests see
 * the old host.
 */
package com.calsalio.basic.utils;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.permissions.PermissionsActivity;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.BindSDK;
import com.calsalio.bind.HeTBindSdkLifeCycle;
import com.calsalio.sdk.LibraryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasicUtilsRulesTest {

    @Test
    public void loginPasswordAndPhoneRules() {
        assertEquals("e14fcd72fc01736928c70c08a0328de5", MD5.encrypt("123456"));
        // encrypt4login hashes the password's MD5 again with the secret appended, as the expected
        // value is built.
        assertEquals(MD5.encrypt("e14fcd72fc01736928c70c08a0328de5" + "secret"), MD5.encrypt4login("123456", "secret"));
        assertTrue("13800138000".matches(Validator.REGEX_MOBILE));
        // A number starting 12 and a ten-digit number are both rejected, while eleven digits
        // starting 138 pass.
        assertFalse("12800138000".matches(Validator.REGEX_MOBILE));
        assertFalse("1380013800".matches(Validator.REGEX_MOBILE));
    }

    @Test
    public void logoutMessageShowsBeijingTime() {
        // The embedded time moves eight hours ahead, from 20:30 to 04:30, and the date rolls over
        // to the next day.
        assertEquals("账号于2018-01-02 04:30:00在其他设备登录",
                DateTimeUtils.utc2BeiJingTime("账号于2018-01-01 20:30:00在其他设备登录"));
        // Text without a time comes back unchanged.
        assertEquals("token expired", DateTimeUtils.utc2BeiJingTime("token expired"));
    }

    @Test
    public void netTimeComesFromTheCloudElseLocal() throws Exception {
        String old = AppGlobalHost.getHost();
        CloudServer s = CloudServer.start(0);
        try {
            AppGlobalHost.setHostHttp(s.url());
            long t = DateTimeUtils.getNetTime();
            // the Date header has whole seconds
            assertEquals(0, t % 1000);
            // The server's time must lie within 5 s of the local clock.
            assertTrue(Math.abs(t - System.currentTimeMillis()) < 5000);

            int closed;
            // Binding port 0 and then closing the socket yields a port with nothing listening, so
            // the next fetch cannot connect.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            AppGlobalHost.setHostHttp("http://127.0.0.1:" + closed);
            // When the server cannot be reached, getNetTime returns local time rather than
            // throwing.
            assertTrue(Math.abs(DateTimeUtils.getNetTime() - System.currentTimeMillis()) < 5000);
        } finally {
            s.stop();
            // Restores the host even when an assertion failed, because AppGlobalHost is shared
            // with later tests.
            AppGlobalHost.setHostHttp(old);
        }
    }

    @Test
    public void permissionsGrantedAnswerAtOnceOthersAreAsked() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission already granted, true is delivered before subscribe returns.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Boolean> answers = new ArrayList<>();
        RxPermissions.getInstance(app).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(answers::add);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));

        RxPermissions.getInstance(app).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
                .subscribe(answers::add);
        // One ungranted permission means no answer yet; PermissionsActivity is started instead.
        assertEquals(1, answers.size());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        ActivityController<PermissionsActivity> c = AppEnv.build(PermissionsActivity.class, asked).setup();
        // Denying CAMERA in the activity's callback yields false once the looper runs, and the
        // activity finishes.
        c.get().onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertFalse(answers.get(1));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aRegisteredLibraryServiceIsHandedOutAsAnInstance() {
        new HeTBindSdkLifeCycle().onCreate(RuntimeEnvironment.getApplication());
        try {
            // onCreate registers BindSDK, and getService hands out an instance of it. The finally
            // block unregisters it by canonical name, so the registration does not carry into
            // other tests.
            assertTrue(LibraryService.getService(BindSDK.class) instanceof BindSDK);
        } finally {
            LibraryService.unregisterService(BindSDK.class.getCanonicalName());
        }
    }
}
