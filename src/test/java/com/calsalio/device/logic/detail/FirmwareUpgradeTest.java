package com.calsalio.device.logic.detail;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.bean.ModuleType;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;
import com.calsalio.device.logic.detail.upgrade.wifi.WiFiModuleUpgrade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: firmware check and the WiFi module upgrade to success or failure. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private DeviceCloud cloud;
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final AtomicReference<Object> end = new AtomicReference<>();
    private IModuleUpgradeFactory<DeviceDetailPresent> upgrade;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        cloud = new DeviceCloud();
        DeviceDetailPresent present = new DeviceDetailPresent();
        present.setVM(null, new DeviceDetailModel());
        DeviceUpgradeManager.getInstance().register(1, new WiFiModuleUpgrade());
        upgrade = DeviceUpgradeManager.getInstance().getModuleUpgrade(1);
        upgrade.initUiUpgrade(RuntimeEnvironment.getApplication(), new IDeviceUpgrade() {
            @Override
            public void upgradeFailed(Throwable throwable) {
                end.set(throwable);
            }

            @Override
            public void upgradeProgress(int p) {
                progress.add(p);
            }

            @Override
            public void upgradeSuccess() {
                end.set("success");
            }
        }, present);
    }

    @After
    public void tearDown() {
        upgrade.release();
        cloud.stop();
    }

    /** The check as the detail screen gets it: the presenter's CHECKFIREWAREVERION event. */
    private FirmwareUpdateBean check(String deviceId) {
        DeviceDetailPresent present = new DeviceDetailPresent();
        AtomicReference<Object> got = new AtomicReference<>();
        present.mRxManage.on("CHECKFIREWAREVERION", got::set);
        present.checkFirewareVerion(deviceId);
        DeviceCloud.waitFor(() -> got.get() != null);
        present.onDestroy();
        return (FirmwareUpdateBean) got.get();
    }

    @Test
    public void checkUpgradeWithProgressToSuccess() {
        DeviceBean cabinet = cloud.device("10001-cabinet");
        assertEquals(ModuleType.WIFI.getType(), cabinet.getModuleType());
        FirmwareUpdateBean fw = check("10001-cabinet");
        assertEquals("1.0.0", fw.getOldDeviceVersion());
        assertEquals("1.1.0", fw.getNewDeviceVersion());

        upgrade.startDeviceUpgrade(cabinet, fw);
        DeviceCloud.waitFor(() -> end.get() != null);
        assertEquals("success", end.get());
        assertTrue(progress.contains(50) && progress.contains(100));

        fw = check("10001-cabinet");
        assertEquals("1.1.0", fw.getOldDeviceVersion());
        assertEquals("", fw.getNewDeviceVersion());
    }

    @Test
    public void upgradeFailsWhenTheDeviceGoesOffline() {
        DeviceBean humidifier = cloud.device("10001-humidifier");
        FirmwareUpdateBean fw = check("10001-humidifier");
        cloud.devices.setOnline("10001-humidifier", false);
        upgrade.startDeviceUpgrade(humidifier, fw);
        DeviceCloud.waitFor(() -> end.get() != null);
        assertTrue(end.get() instanceof Throwable);
        assertEquals("1.2.0", check("10001-humidifier").getOldDeviceVersion());
    }
}
