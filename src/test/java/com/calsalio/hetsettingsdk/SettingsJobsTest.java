/*
 * Opens HetSettingActivity through its static start method and checks which entries it shows for
 * the login state and the feedback flag. It also follows each entry to the screen or dialog it
 * opens, and checks that logout clears the token on both the phone and the server. Each test gets
 * a fresh logged-in user from SettingsEnv, and tearDown closes its database.
 */
package com.calsalio.hetsettingsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingActivity;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseWebViewActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedBackActivity;
import com.calsalio.share.dialog.CommonShareDialog;
import com.calsalio.version.lib.ui.activity.HetAboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static com.calsalio.hetsettingsdk.SettingsEnv.await;
import static com.calsalio.hetsettingsdk.SettingsEnv.confirmDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen as HetSettingActivity.startSettingActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * A new instance for each test, so every test starts with its own logged-in account.
     */
    private final SettingsEnv env = new SettingsEnv();

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * showFeedback is passed straight through, and the device list is always empty.
     */
    private HetSettingActivity open(boolean showFeedback) {
        Activity caller = AppEnv.build(Activity.class).setup().get();
        HetSettingActivity.startSettingActivity(caller, null, showFeedback, Collections.<DeviceBean>emptyList());
        return env.next(HetSettingActivity.class).get();
    }

    @Test
    public void entriesOpenTheirScreensAndLogoutEndsTheSession() {
        HetSettingActivity a = open(true);
        // Logged in and asked for feedback, all six entries are shown.
        for (int id : new int[]{R.id.iv_account_safe, R.id.iv_about_app, R.id.iv_common_problem,
                R.id.iv_suggestion_feedback, R.id.iv_recommend_to_friends, R.id.btn_logout}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        a.findViewById(R.id.iv_about_app).performClick();
        // env.next fails the test unless the about screen was the one started.
        env.next(HetAboutActivity.class);
        a.findViewById(R.id.iv_suggestion_feedback).performClick();
        // The empty list passed to startSettingActivity is not an ArrayList, yet the feedback
        // screen must receive one under "deviceList".
        assertTrue(env.next(FeedBackActivity.class).getIntent().getSerializableExtra("deviceList") instanceof ArrayList);
        // the FAQ page comes from the stand-in
        a.findViewById(R.id.iv_common_problem).performClick();
        HetSettingBaseWebViewActivity faq = env.next(HetSettingBaseWebViewActivity.class).get();
        WebView web = (WebView) ((FrameLayout) faq.findViewById(R.id.webview)).getChildAt(0);
        // The FAQ address is built from the test server's base url, so the page loads from it.
        assertEquals(env.server.url() + "/mobile/app/faq/questions.html?isapp=true", shadowOf(web).getLastLoadedUrl());
        a.findViewById(R.id.iv_recommend_to_friends).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // Recommending opens the share dialog; it is dismissed here so that the logout dialog is
        // the latest one.
        assertTrue(share instanceof CommonShareDialog && share.isShowing());
        share.dismiss();

        a.findViewById(R.id.btn_logout).performClick();
        // Logout asks first, and the common confirm button answers.
        confirmDialog();
        await(a::isFinishing);
        assertFalse(TokenManager.getInstance().isLogin());
        // The server must also have dropped every token it issued to this user, not only the local
        // session.
        assertFalse(env.server.state.tokens.containsValue(env.user));
    }

    @Test
    public void loggedOutHidesAccountAndLogoutAndFeedbackShowsOnlyWhenAsked() {
        // Clearing the token before the screen opens makes it start logged out.
        TokenManager.getInstance().clearAuth();
        HetSettingActivity a = open(false);
        assertEquals(View.GONE, a.findViewById(R.id.iv_account_safe).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_suggestion_feedback).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_about_app).getVisibility());
    }

    @Test
    public void theEntriesShowUnderTheTitleBar() {
        HetSettingActivity a = open(true);
        // The logout button must fall inside the visible window area, not be covered or laid out
        // off screen.
        assertTrue(a.findViewById(R.id.btn_logout).getGlobalVisibleRect(new Rect()));
    }
}
