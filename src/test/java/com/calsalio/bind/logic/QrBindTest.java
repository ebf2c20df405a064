/*
 * Decodes sample code strings with one HeTQrDecoder and feeds the results to the BindApi from
 * HeTBindApi. Each bind is then checked through BindEnv.listed against the server's device list
 * for user 10001. Bind outcomes come through a BindListeners set on the API before the bind and
 * polled with waitFor. Calls that return an Observable are turned into plain values by await.
 */
package com.calsalio.bind.logic;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.BindApi;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.sdk.qr.decode.impl.HeTQrDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The three code formats HeTQrDecoder reads, each led to its server bind; MAC/IMEI bind.
 */
@RunWith(RobolectricTestRunner.class)
public class QrBindTest {
    private BindEnv env;
    private final BindListeners listener = new BindListeners();
    private final HeTQrDecoder decoder = new HeTQrDecoder();

    @Before
    public void setUp() {
        env = new BindEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private BindApi api() {
        BindApi api = HeTBindApi.getInstance().getBindApi();
        api.setOnBindListener(listener);
        return api;
    }

    @Test
    public void decoderReadsTheThreeFormats() {
        // The path ends in device type 6, subtype 1 and the MAC, which come back on the product
        // along with BindMode.QRCODE.
        HeTQrResultBean old = decoder.onDecode("http://example.invalid/qrcode/2/1/6/1/ACCF23A1B2C5");
        assertEquals(HeTQrDecoder.QR_OLD, old.getCommand());
        DeviceProductBean dev = (DeviceProductBean) old.getData();
        assertEquals(6, dev.getDeviceTypeId());
        assertEquals(1, dev.getDeviceSubtypeId());
        assertEquals("ACCF23A1B2C5", dev.getDeviceMacAddr());
        assertEquals(BindMode.QRCODE, dev.getBindMode());
        // a WiFi code (bind type 1) is not a BLE code
        assertNull(decoder.onDecode("http://example.invalid/qrcode/1/1/6/1/ACCF23A1B2C5"));

        // The JSON in the param query gives the product id as a and the MAC as m, the fields the
        // MAC bind test below uses.
        HeTQrResultBean param = decoder.onDecode("http://example.invalid/d?param={\"a\":3776,\"m\":\"ACCF23A1B2C6\"}");
        assertEquals(HeTQrDecoder.QR_NEW, param.getCommand());
        assertEquals(3776, ((QrCodeBean) param.getData()).getA());

        assertEquals(HeTQrDecoder.QR_BAR, decoder.onDecode("6920000023478").getCommand());
        // Only the first digit differs from the accepted bar code above, yet this one is refused.
        assertNull(decoder.onDecode("7920000023478"));
        assertNull(decoder.onDecode("hello"));
        // codes of other kinds: a WiFi share code (no query to read) and a param that is no JSON
        assertNull(decoder.onDecode("WIFI:S:Home;T:WPA;P:x;;"));
        assertNull(decoder.onDecode("http://example.invalid/d?param=oops"));
    }

    @Test
    public void oldCodeBindsAtTheServer() {
        DeviceProductBean dev = (DeviceProductBean) decoder.onDecode("http://example.invalid/qrcode/2/1/6/1/ACCF23A1B2C5").getData();
        // The decoded product goes to qrbind as it is. The bound device id must equal the one the
        // server lists for that MAC.
        api().qrbind(dev);
        BindEnv.waitFor(listener::done, 15);

        assertNull(listener.failed);
        assertEquals(listener.bound.getDeviceId(), env.listed("ACCF23A1B2C5").get("deviceId").getAsString());
    }

    @Test
    public void paramCodeBindsByMacAndAMalformedMacIsRefused() {
        QrCodeBean code = (QrCodeBean) decoder.onDecode("http://example.invalid/d?param={\"a\":3776,\"m\":\"ACCF23A1B2C6\"}").getData();
        // Product 3776 is fetched from the server by id. Its bind type is 6, and the code's MAC is
        // set on it before the MAC/IMEI bind.
        DeviceProductBean product = await(ApiBind.getInstance().getProductByIdOrCode(String.valueOf(code.getA()), null)).getData();
        assertEquals(6, product.getBindType());
        product.setDeviceMacAddr(code.getM());
        api().macAndImeiBind(product);
        BindEnv.waitFor(listener::done, 15);
        assertNull(listener.failed);
        assertNotNull(listener.bound.getUserKey());
        assertEquals(3776, env.listed("ACCF23A1B2C6").get("productId").getAsInt());

        // A fresh listener keeps this outcome apart from the first bind's. A ten-character MAC is
        // refused, with the error code in the failure message.
        BindListeners second = new BindListeners();
        HeTBindApi.getInstance().getBindApi().setOnBindListener(second);
        product.setDeviceMacAddr("ACCF23A1B2");
        HeTBindApi.getInstance().getBindApi().macAndImeiBind(product);
        BindEnv.waitFor(second::done, 15);
        assertTrue(second.failed, second.failed.contains("errCode:100010200"));
    }

    @Test
    public void barCodeFindsItsProduct() {
        String bar = (String) decoder.onDecode("6920000023478").getData();
        ApiResult<DeviceProductBean> r = await(ApiBind.getInstance().getProductByBarCode(bar));
        assertEquals(2347, r.getData().getProductId());
        assertEquals(3, r.getData().getModuleId());
        // An unknown bar code gives a result whose data is null, not an error.
        assertNull(await(ApiBind.getInstance().getProductByBarCode("6900000000000")).getData());
    }

    /**
     * Subscribes, then waits for the first value or error. A null value is held as the string
     * "null" so the wait can tell it from no answer yet, and an error is rethrown as an
     * AssertionError.
     */
    static <T> T await(rx.Observable<T> o) {
        AtomicReference<Object> out = new AtomicReference<>();
        o.subscribe(t -> out.set(t == null ? "null" : t), e -> out.set(e));
        BindEnv.waitFor(() -> out.get() != null, 10);
        if (out.get() instanceof Throwable) throw new AssertionError((Throwable) out.get());
        @SuppressWarnings("unchecked") T t = "null".equals(out.get()) ? null : (T) out.get();
        return t;
    }
}
