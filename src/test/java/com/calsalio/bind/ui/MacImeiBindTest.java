/*
 * Tests the MAC/IMEI bind screen. setUp starts the bind from a host, which registers env as the
 * callback and leaves the product list open. Each test then opens the screen directly with a
 * DeviceProductBean for product 3776. Input goes through the edit field and the bind button.
 * Results come back through env's onSucess and onFaild and through the screens finishing. The
 * empty and six-character inputs are judged by the latest toast, while a twelve-character non-MAC
 * reaches the cloud and fails. A third test fills the field from a scanned code, delivering the
 * scanner's result by hand.
 */
package com.calsalio.bind.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.qr.QrScanActivity;
import com.calsalio.newbind.ui.activity.BindMacImeiActivity;
import com.calsalio.newbind.ui.exception.ImeiMacException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A MAC/IMEI product is bound by the number typed or scanned; bad input is refused. */
@RunWith(RobolectricTestRunner.class)
public class MacImeiBindTest {
    private BindUiEnv env;
    private Activity list;

    @Before
    public void setUp() {
        env = new BindUiEnv();
        // Keeps the list screen so a test can check that it finishes once the bind succeeds.
        list = env.startBind(HetBindUiSdkManager.TYPE_NOMAL);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The sterilizer (bind type 6) as the product list hands it on. */
    private BindMacImeiActivity open() {
        DeviceProductBean p = new DeviceProductBean();
        p.setProductId(3776);
        p.setBindType(6);
        p.setDeviceTypeId(6);
        p.setDeviceSubtypeId(4);
        Bundle b = new Bundle();
        b.putSerializable("DeviceProductBean", p);
        // start resolves the screen from the intent's component, so the explicit class here picks
        // BindMacImeiActivity.
        return BindUiEnv.start(new Intent(env.app, BindMacImeiActivity.class).putExtras(b));
    }

    private static void bind(BindMacImeiActivity a, String input) {
        ((EditText) a.findViewById(R.id.et_activity_bind_macorimei)).setText(input);
        // Sets the text before the click, so the button always acts on the given input.
        a.findViewById(R.id.btn_activity_bind_macorimei).performClick();
    }

    @Test
    public void aTypedMacBindsTheDevice() {
        BindMacImeiActivity a = open();
        bind(a, "ACCF23A1B2CD");
        BindUiEnv.waitFor(() -> env.bound != null, 5);

        // The type reported back is the TYPE_NOMAL given to startBind in setUp.
        assertEquals(HetBindUiSdkManager.TYPE_NOMAL, env.boundType);
        // The device id handed back must match the id the cloud lists for the typed MAC.
        assertEquals(env.bound.getDeviceId(), env.bind.listed("ACCF23A1B2CD").get("deviceId").getAsString());
        assertTrue(a.isFinishing());
        assertTrue(list.isFinishing());
        // the hand-back happens once: a later result of the same flow reaches no one
        HetBindUiSdkManager.getInstance().onFailed(new Exception("late"));
        assertNull(env.failed);
    }

    @Test
    public void emptyShortAndMalformedInputIsRefused() {
        BindMacImeiActivity a = open();
        bind(a, "");
        // Each refusal is judged by the newest toast, with two seconds for it to appear; the ""
        // case expects the first tip.
        BindUiEnv.waitFor(() -> a.getString(R.string.bind_macimei_tips1).equals(ShadowToast.getTextOfLatestToast()), 2);
        bind(a, "ACCF23");
        // "ACCF23" has six characters and gets the second tip rather than a cloud call.
        BindUiEnv.waitFor(() -> a.getString(R.string.bind_macimei_tips2).equals(ShadowToast.getTextOfLatestToast()), 2);
        // Neither refusal may reach the failure callback.
        assertNull(env.failed);

        // twelve characters, but not a MAC: the cloud refuses it and the bind ends
        bind(a, "ACCF23A1B2ZZ");
        BindUiEnv.waitFor(() -> env.failed != null, 5);
        // The failure passed back must be an ImeiMacException, and no device may be bound.
        assertTrue(env.failed instanceof ImeiMacException);
        assertNull(env.bound);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aScannedDeviceCodeFillsInItsMac() {
        BindMacImeiActivity a = open();
        a.findViewById(R.id.scan_scan).performClick();
        // The next started intent is kept because receiveResult needs it to match the result to
        // the original request.
        Intent scan = shadowOf(a).getNextStartedActivity();
        QrScanActivity scanner = BindUiEnv.start(scan);
        // The code given to the active scanner carries product 3776 and the MAC ACCF23A1B2CE in
        // its param JSON; scanActive must return true.
        assertTrue(QRCodeView.scanActive("https://bind.example/d?param={\"a\":3776,\"m\":\"ACCF23A1B2CE\"}"));
        BindUiEnv.waitFor(scanner::isFinishing, 5);

        // Robolectric does not deliver a result on its own, so the scanner's result intent is
        // handed to the bind screen's onActivityResult here.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("ACCF23A1B2CE", ((EditText) a.findViewById(R.id.et_activity_bind_macorimei)).getText().toString());
    }
}
