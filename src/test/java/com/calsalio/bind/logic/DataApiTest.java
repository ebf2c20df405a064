/*
 * Drives the bind library's data API against the cloud server BindEnv starts: the device catalogue
 * fetched and then read back from the saved copy, hot products, bind checks by MAC, the guide and
 * failure page URLs, and the saved password of the connected WiFi. Each test gets a fresh BindEnv
 * in setUp and stops it in tearDown. Answers arrive by callbacks, so every call is followed by
 * BindEnv.waitFor, which runs the main looper while polling an AtomicReference or list.
 */
package com.calsalio.bind.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.sdk.DataApi;
import com.calsalio.bind.logic.sdk.WiFiInputApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Device types, brands and hot products (cached), isBind, page URLs, the saved WiFi
 * password.
 */
@RunWith(RobolectricTestRunner.class)
public class DataApiTest {
    private BindEnv env;
    private DataApi api;
    /**
     * Shared sink for every failure callback in a test; only hotProductsIsBindAndPageUrls asserts
     * that it stays null.
     */
    private final AtomicReference<Throwable> error = new AtomicReference<>();

    @Before
    public void setUp() {
        env = new BindEnv();
        // the beans cache the first rows read, across tests
        DeviceAllDataBean.data = null;
        DeviceHotProductBean.setHotDevices(null);
        api = HeTBindApi.getInstance().getDataApi();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void deviceTypesComeFromTheCloudThenFromTheCache() {
        AtomicReference<DeviceAllDataBean> first = new AtomicReference<>();
        // No copy is saved yet, so the rows come from the server. The wait ends on either
        // callback, and a failure leaves first null, so the next line throws.
        api.getAllDeviceData(first::set, error::set);
        BindEnv.waitFor(() -> first.get() != null || error.get() != null, 10);
        List<DeviceTypeIdBean> types = first.get().getDeviceTypeVos();
        assertEquals(3, types.size());
        assertEquals(6, types.get(0).getBrand().get(0).getProduct().size());
        assertEquals(2430, types.get(1).getProduct().get(0).getProductId());

        // the catalogue is unchanged: the cloud answers nothing and the saved copy is read
        BindEnv.waitFor(() -> DeviceAllDataBean.getData(BindEnv.USER) != null, 10);
        AtomicReference<DeviceAllDataBean> second = new AtomicReference<>();
        api.getAllDeviceData(second::set, error::set);
        BindEnv.waitFor(() -> second.get() != null || error.get() != null, 10);
        assertNotNull(second.get().getId());
        assertEquals(3, second.get().getDataVersion());
        // Ids are gathered in catalogue order: a type that shows brands gives its first brand's
        // products, otherwise its own products. The 3 types yield the 10 ids below.
        List<Integer> ids = new ArrayList<>();
        for (DeviceTypeIdBean t : second.get().getDeviceTypeVos()) {
            List<DeviceProductBean> products = t.isShowBrand() ? t.getBrand().get(0).getProduct() : t.getProduct();
            for (DeviceProductBean p : products) ids.add(p.getProductId());
        }
        assertEquals("[2347, 4911, 5048, 3776, 5049, 4912, 2430, 2431, 2432, 8012]", ids.toString());

        AtomicReference<List<DeviceProductBean>> ap = new AtomicReference<>();
        // The AP list is drawn from the same catalogue; its first entry, 2430, is the first
        // product of the second type.
        api.getApFilters(ap::set, error::set);
        BindEnv.waitFor(() -> ap.get() != null, 10);
        assertEquals(2430, ap.get().get(0).getProductId());
    }

    @Test
    public void hotProductsIsBindAndPageUrls() {
        List<List<DeviceHotProductBean>> hot = new ArrayList<>();
        // getHotDeviceData reports twice, so the wait is for two lists and the ids are read from
        // the second one.
        api.getHotDeviceData(hot::add, error::set);
        BindEnv.waitFor(() -> hot.size() == 2, 10);
        List<Integer> ids = new ArrayList<>();
        for (DeviceHotProductBean p : hot.get(1)) ids.add(p.getProductId());
        assertEquals("[2347, 2430, 5048, 2431, 2432, 5049, 4912, 8012]", ids.toString());

        AtomicReference<String> bound = new AtomicReference<>();
        // Both checks use product 2347. Only the known MAC reaches the success callback; a call
        // from the other callback would store "wrong ..." and fail the assert. The wait polls
        // until both subscriptions have ended.
        Subscription known = api.isBind(2347, "A0B1C2D3E401", bound::set, error::set);
        Subscription unknown = api.isBind(2347, "A0B1C2D3E4FF", mac -> bound.set("wrong " + mac), error::set);
        BindEnv.waitFor(() -> known.isUnsubscribed() && unknown.isUnsubscribed(), 10);
        assertEquals("A0B1C2D3E401", bound.get());

        DeviceProductBean p = new DeviceProductBean();
        p.setProductId(2347);
        p.setBindType(1);
        AtomicReference<String> guide = new AtomicReference<>();
        // The guide URL is the server URL plus the page path with bindType and productId. The
        // failure URL, built without a call, adds the app id.
        api.getGuideHtmlFiveUrl(guide::set, error::set, p);
        BindEnv.waitFor(() -> guide.get() != null, 10);
        assertEquals(env.server.url() + "/manages/mobile/bindDevice/addDevice.html?bindType=1&productId=2347", guide.get());
        assertEquals(env.server.url() + "/wifiSetting/clife-open-app/page/bindDevice/addDeviceError.html?productId=2347&appId=" + AppConstant.APPID,
                api.getBindFailedUrl(p));
        assertNull(error.get());
    }

    @Test
    public void theSavedPasswordOfTheCurrentNetwork() {
        WiFiInputApi wifi = HeTBindApi.getInstance().getWiFiInputApi();
        // A null password returns null. The real save below is then read back under the SSID the
        // phone is on.
        assertNull(wifi.saveWiFiPassword(null, true));
        wifi.saveWiFiPassword("secret88", true);
        SSidInfoBean saved = wifi.getCurrentWiFiInfo();
        assertEquals(BindEnv.SSID, saved.getSsid());
        assertEquals("secret88", saved.getPass());

        List<SSidInfoBean> seen = new ArrayList<>();
        Activity activity = AppEnv.build(Activity.class).setup().get();
        // The first report, for the current network, carries an empty password. The saved one
        // appears only in a report that follows a connectivity broadcast.
        wifi.setOnWiFiStatusListener(activity, seen::add, error::set);
        BindEnv.waitFor(() -> seen.size() == 1, 5);
        assertEquals("", seen.get(0).getPass());
        // the receiver is registered on an io thread: broadcast until it answers
        BindEnv.waitFor(() -> {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return seen.size() >= 2;
        }, 5);
        assertEquals("secret88", seen.get(1).getPass());
        wifi.onDestroy();
    }
}
