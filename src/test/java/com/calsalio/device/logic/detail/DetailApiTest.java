/*
 * Drives DetailApi against a DeviceCloud that is made fresh for each test and stopped after it. It
 * checks device info, then a rename with a room change, which it reads back from the cloud's own
 * record. It then unbinds the device and checks that a blank name and an unknown id are refused.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Device info, rename, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DetailApiTest {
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
    public void infoRenameAndUnbind() {
        DeviceBean info = DeviceCloud.await(DetailApi.getApi().getDeviceInfo("10001-mini"));
        assertEquals(5048, info.getProductId());
        assertEquals("Mini shoe dryer", info.getDeviceName());

        // update takes the device id, the new name and a room id, and the test checks both by
        // reading the cloud's record directly rather than through the API.
        DeviceCloud.await(DetailApi.getApi().update("10001-mini", "Dryer by the door", "2"));
        info = cloud.device("10001-mini");
        assertEquals("Dryer by the door", info.getDeviceName());
        assertEquals("2", info.getRoomId());

        DeviceCloud.await(DetailApi.getApi().unbind("10001-mini"));
        // After the unbind, user 10001 keeps three devices in the cloud's state. A fetch of the
        // unbound id then fails with the same code that an unknown id gets in the second test.
        assertEquals(3, cloud.server.state.devices("10001").size());
        ApiException e = (ApiException) DeviceCloud.error(DetailApi.getApi().getDeviceInfo("10001-mini"));
        assertEquals(100022000, e.getCode());
    }

    @Test
    public void emptyNameAndUnknownDeviceAreRefused() {
        // A name made only of a space counts as empty and is refused with its own code, different
        // from the unknown-device code below.
        ApiException e = (ApiException) DeviceCloud.error(DetailApi.getApi().update("10001-mini", " ", ""));
        assertEquals(100010200, e.getCode());
        e = (ApiException) DeviceCloud.error(DetailApi.getApi().unbind("nope"));
        assertEquals(100022000, e.getCode());
    }
}
