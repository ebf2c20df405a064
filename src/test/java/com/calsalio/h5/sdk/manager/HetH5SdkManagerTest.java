/*
 * Drives the H5 SDK singleton the way the app's start does and checks what it leaves behind.
 * inith5Sdk stores the app sign in shared preferences and refuses an empty one. setWebviewCache
 * decides the settings that a newly opened H5ComMsgActivity gives its web view. Because the
 * manager is one shared instance, a flag set in one step holds for every screen opened after it,
 * so each setting is checked on a fresh screen.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.ui.H5ComMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The H5 SDK start (MainActivity) and its web cache flag, which the H5 screens' web views follow. */
@RunWith(RobolectricTestRunner.class)
public class HetH5SdkManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startKeepsTheAppSignAndTheCacheFlagGivesPagesStorage() {
        HetH5SdkManager.getInstance().inith5Sdk(app, "com.calsalio.household.common");
        assertEquals("com.calsalio.household.common", SharePreferencesUtil.getString(app, "CURRENT_APP_SIGN"));

        HetH5SdkManager.getInstance().setWebviewCache(true);
        WebSettings cached = openScreenSettings();
        assertTrue(cached.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_DEFAULT, cached.getCacheMode());

        // Setting the flag back to false leaves the shared singleton without caching for tests
        // that run later in the same process.
        HetH5SdkManager.getInstance().setWebviewCache(false);
        assertFalse(openScreenSettings().getDomStorageEnabled());
        HetH5SdkManager.getInstance().clearCache(app);
    }

    @Test(expected = IllegalArgumentException.class)
    public void startWithoutAppSignIsRefused() {
        HetH5SdkManager.getInstance().inith5Sdk(app, "");
    }

    /** The settings of a new H5 screen's web view. */
    private WebSettings openScreenSettings() {
        ActivityController<H5ComMsgActivity> screen = AppEnv.build(H5ComMsgActivity.class).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        // The content view's first child holds the X5 view, and the X5 view's own first child is
        // the platform WebView that carries the settings.
        WebView inner = (WebView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
        WebSettings settings = inner.getSettings();
        // The settings object is taken before teardown and its flags are read afterwards; the
        // screen is destroyed so it does not stay open into the next check.
        screen.pause().stop().destroy();
        return settings;
    }
}
