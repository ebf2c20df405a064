/*
 * Checks a device's firmware through the detail presenter's event, then runs the WiFi module
 * upgrade registered with DeviceUpgradeManager. Each progress value and the final outcome go into
 * fields that the callback shares with the test. start blocks until the callback sets end, so the
 * assertions that follow see a finished upgrade. One test upgrades the cabinet, sees progress
 * reach 50 and 100, and sees the version move to 1.1.0. The other takes the humidifier offline
 * first and sees a failure with the version kept.
 */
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

/** Firmware check and the WiFi module upgrade to success or failure. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private DeviceCloud cloud;
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    /**
     * end stays null until a callback runs, then holds either the Throwable from upgradeFailed or
     * the string success; start waits on it becoming non-null.
     */
    private final AtomicReference<Object> end = new AtomicReference<>();
    private IModuleUpgradeFactory<DeviceDetailPresent> upgrade;

    @Before
    public void setUp() {
        cloud = new DeviceCloud();
    }

    /** As the app does: the WiFi module's upgrade registered under the device's moduleId, then started. */
    @SuppressWarnings("unchecked")
    private void start(DeviceBean device, FirmwareUpdateBean fw) {
        // The WiFi upgrade is only fitting for a device whose moduleType is WIFI, so the test
        // stops early if the fixture device has another module type.
        assertEquals(ModuleType.WIFI.getType(), device.getModuleType());
        DeviceUpgradeManager.getInstance().register(device.getModuleId(), new WiFiModuleUpgrade());
        // The upgrade is read back under the same moduleId it was registered with just above, so
        // register has to come first.
        upgrade = DeviceUpgradeManager.getInstance().getModuleUpgrade(device.getModuleId());
        DeviceDetailPresent present = new DeviceDetailPresent();
        // The first argument is null, so the presenter gets no view attached, only a
        // DeviceDetailModel.
        present.setVM(null, new DeviceDetailModel());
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
        // initUiUpgrade has wired the callback before the upgrade starts, and waitFor then returns
        // once end is set.
        upgrade.startDeviceUpgrade(device, fw);
        DeviceCloud.waitFor(() -> end.get() != null);
    }

    @After
    public void tearDown() {
        // upgrade is still null when a test failed before start, so release is guarded.
        if (upgrade != null) upgrade.release();
        cloud.stop();
    }

    /** The check as the detail screen gets it: the presenter's CHECKFIREWAREVERION event. */
    private FirmwareUpdateBean check(String deviceId) {
        DeviceDetailPresent present = new DeviceDetailPresent();
        AtomicReference<Object> got = new AtomicReference<>();
        // The event's payload lands in got, and a non-null value means the check has delivered.
        present.mRxManage.on("CHECKFIREWAREVERION", got::set);
        present.checkFirewareVerion(deviceId);
        DeviceCloud.waitFor(() -> got.get() != null);
        // The presenter is destroyed after its one check, so each call to check uses and disposes
        // of its own presenter.
        present.onDestroy();
        return (FirmwareUpdateBean) got.get();
    }

    @Test
    public void checkUpgradeWithProgressToSuccess() {
        DeviceBean cabinet = cloud.device("10001-cabinet");
        FirmwareUpdateBean fw = check("10001-cabinet");
        assertEquals("1.0.0", fw.getOldDeviceVersion());
        assertEquals("1.1.0", fw.getNewDeviceVersion());

        start(cabinet, fw);
        assertEquals("success", end.get());
        assertTrue(progress.contains(50) && progress.contains(100));

        // Checking again after success gives 1.1.0 as the old version and an empty new version.
        fw = check("10001-cabinet");
        assertEquals("1.1.0", fw.getOldDeviceVersion());
        assertEquals("", fw.getNewDeviceVersion());
    }

    @Test
    public void upgradeFailsWhenTheDeviceGoesOffline() {
        DeviceBean humidifier = cloud.device("10001-humidifier");
        FirmwareUpdateBean fw = check("10001-humidifier");
        // The device is taken offline after the check but before start, which makes the upgrade
        // fail; a later check still reports 1.2.0.
        cloud.devices.setOnline("10001-humidifier", false);
        start(humidifier, fw);
        assertTrue(end.get() instanceof Throwable);
        assertEquals("1.2.0", check("10001-humidifier").getOldDeviceVersion());
    }
}
