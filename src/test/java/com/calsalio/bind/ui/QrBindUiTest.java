package com.calsalio.bind.ui;

import android.app.Activity;
import android.content.Intent;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.ui.exception.BindException;
import com.calsalio.bind.ui.exception.ErrorCode;
import com.calsalio.bind.ui.qr.QrScanActivity;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A code handed to the scanner stand-in is routed by its format. */
@RunWith(RobolectricTestRunner.class)
public class QrBindUiTest {
    private BindUiEnv env;
    private Activity list;

    @Before
    public void setUp() {
        env = new BindUiEnv();
        list = env.startBind(HetBindUiSdkManager.TYPE_NOMAL);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** Opens the scanner from the list's banner and shows it code; the screen the list opens then. */
    private Intent scan(String code) {
        shadowOf(list).clearNextStartedActivities();
        list.findViewById(R.id.iv_bind_qrcode_scan).performClick();
        QrScanActivity scanner = BindUiEnv.next(list, QrScanActivity.class);
        assertTrue(QRCodeView.scanActive(code));
        BindUiEnv.waitFor(scanner::isFinishing, 5);
        BindUiEnv.settle(() -> shadowOf(list).peekNextStartedActivity() != null || env.failed != null, 2);
        return shadowOf(list).getNextStartedActivity();
    }

    private static DeviceProductBean product(Intent i) {
        return (DeviceProductBean) i.getSerializableExtra("DeviceProductBean");
    }

    @Test
    public void aDeviceCodeOfAMacProductIsBound() {
        Intent next = scan("https://bind.example/d?param={\"a\":3776,\"m\":\"ACCF23A1B2CA\"}");
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
        BindUiEnv.start(next);
        BindUiEnv.waitFor(() -> env.bound != null, 20);

        assertEquals(3776, env.bind.listed("ACCF23A1B2CA").get("productId").getAsInt());
        assertEquals(env.bound.getDeviceId(), env.bind.listed("ACCF23A1B2CA").get("deviceId").getAsString());
    }

    @Test
    public void eachCodeFormatLeadsToItsScreen() {
        // the old path form: a BLE device bound by its code
        DeviceProductBean old = product(scan("http://bind.example/qrcode/2/1/6/3/ACCF23A1B2CB"));
        assertEquals(BindMode.QRCODE, old.getBindMode());
        assertEquals(1, old.getModuleId());
        assertEquals("ACCF23A1B2CB", old.getDeviceMacAddr());

        // a device code of a WiFi product and a product's bar code: WiFi input
        Intent wifi = scan("https://bind.example/d?param={\"a\":2347}");
        assertEquals(DeviceInputWiFiActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals(2347, product(wifi).getProductId());
        Intent bar = scan("6920000024307");
        assertEquals(DeviceInputWiFiActivity.class.getName(), bar.getComponent().getClassName());
        assertEquals(2430, product(bar).getProductId());
        assertEquals("6920000024307", product(bar).getQrCode());

        // no known form: nothing happens
        assertNull(scan("hello"));
        assertNull(env.failed);

        // a bar code of no product: the bind ends with QR_FORMAT_ERROR and its screens close
        assertNull(scan("6900000000000"));
        assertEquals(ErrorCode.QR_FORMAT_ERROR, ((BindException) env.failed).getCode());
        assertTrue(list.isFinishing());
    }
}
