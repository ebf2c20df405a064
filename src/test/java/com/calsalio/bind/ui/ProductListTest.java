/*
 * Robolectric tests of the add-device list started in TYPE_NOMAL mode, each on a fresh BindUiEnv
 * that is stopped afterwards. The first waits for the hot products to load from the server, taps
 * one row and reads the product that the WiFi input screen receives. The second installs the main
 * screen's loading dialog and holds every server answer on a latch until that dialog is cancelled.
 * It then checks that a second list shows a new dialog bound to itself, which the list's answer
 * hides again. The saved loading listener is put back even when an assertion fails.
 */
package com.calsalio.bind.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.ui.widget.refreshview.CHomePublicLoading;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The add-device list shows the hot products and leads a WiFi product to WiFi input. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    private BindUiEnv env;

    @Before
    public void setUp() {
        // A new environment for each test, so no activity or server state carries over from the
        // previous one.
        env = new BindUiEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void hotProductsShowAndAWiFiProductGoesToWiFiInput() {
        Activity list = env.startBind(HetBindUiSdkManager.TYPE_NOMAL);
        assertTrue(list instanceof DeviceTypeActivity);
        // The rows come from the server's answer after the activity starts, so this waits for one
        // before checking the others synchronously.
        BindUiEnv.waitFor(() -> BindUiEnv.byText(list.getWindow().getDecorView(), "Mini shoe dryer") != null, 5);
        assertNotNull(BindUiEnv.byText(list.getWindow().getDecorView(), "Smart humidifier"));
        assertNotNull(list.findViewById(R.id.iv_bind_qrcode_scan));

        BindUiEnv.tapRow(list, "Smart humidifier");
        DeviceInputWiFiActivity input = BindUiEnv.next(list, DeviceInputWiFiActivity.class);
        // The product reaches the next screen as a Serializable extra under the key
        // "DeviceProductBean", and these ids must survive that hand-over.
        DeviceProductBean p = (DeviceProductBean) input.getIntent().getSerializableExtra("DeviceProductBean");
        assertEquals(2430, p.getProductId());
        assertEquals(70, p.getModuleId());
    }

    @Test
    public void aLoadingDialogThatTheUserClosedIsNotShownAgainOnTheNextList() {
        // Saved so that the finally block can restore the SDK's listener; the manager is a shared
        // instance and would otherwise keep this dialog for later tests.
        NetworkLoadingListener before = HetBindUiSdkManager.getInstance().getCusLoadingListener();
        HetBindUiSdkManager.getInstance().addCusLoadingDialog(CHomePublicLoading.getProgressDlg()); // as the main screen does
        CountDownLatch closed = new CountDownLatch(1); // the list's answers come after the user closed the dialog
        // Each request blocks for at most 5 seconds, until the latch opens, and is then left alone
        // by returning null.
        env.bind.server.filter(r -> {
            try {
                closed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Re-sets the interrupt flag that await cleared, so the interruption is not lost.
                Thread.currentThread().interrupt();
            }
            return null;
        });
        try {
            Activity first = env.startBind(HetBindUiSdkManager.TYPE_NOMAL);
            // Cancelled while the answers are still held, so the user closes the dialog before any
            // result arrives.
            ShadowDialog.getLatestDialog().cancel(); // the back key
            // Opened only after the cancel; reversing these two lines would let the answers close
            // the dialog first.
            closed.countDown();
            BindUiEnv.waitFor(() -> BindUiEnv.byText(first.getWindow().getDecorView(), "Mini shoe dryer") != null, 5);
            AppEnv.destroy(first);

            Activity second = env.startBind(HetBindUiSdkManager.TYPE_NOMAL);
            Dialog loading = ShadowDialog.getLatestDialog(); // shown, perhaps closed already by the list's answer
            // The dialog's base context must be the second list, not the destroyed first one.
            assertSame(second, ((ContextWrapper) loading.getContext()).getBaseContext());
            BindUiEnv.waitFor(() -> !loading.isShowing(), 5);
        } finally {
            // Runs on both success and failure.
            HetBindUiSdkManager.getInstance().addCusLoadingDialog(before);
        }
    }
}
