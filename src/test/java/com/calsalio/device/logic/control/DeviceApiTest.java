package com.calsalio.device.logic.control;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The device list of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {
    private DeviceCloud cloud;

    @Before
    public void setUp() {
        cloud = new DeviceCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void deviceListOfTheLoggedInUser() {
        List<DeviceBean> list = DeviceCloud.await(DeviceApi.getApi().getDeviceList());
        List<Integer> products = new ArrayList<>();
        for (DeviceBean d : list) products.add(d.getProductId());
        // List equality compares order too, so a reordered list fails.
        assertEquals(Arrays.asList(2347, 4911, 2430, 5048), products);
        DeviceBean humidifier = list.get(2);
        assertEquals("Humidifier", humidifier.getDeviceName());
        assertEquals("A0B1C2D3E403", humidifier.getMacAddress());
        assertEquals(7, humidifier.getDeviceTypeId());
        assertEquals(1, humidifier.getOnlineStatus());
    }

    @Test
    public void deviceListWithoutLoginIsRefused() {
        // With the token cleared the request goes out without a login.
        TokenManager.getInstance().clearAuth();
        Throwable e = DeviceCloud.error(DeviceApi.getApi().getDeviceList());
        // The cast fails with ClassCastException if any other error type comes back.
        assertEquals(100010100, ((ServerException) e).getErrCode());
    }
}
