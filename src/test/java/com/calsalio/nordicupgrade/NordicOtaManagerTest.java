/*
 * Checks both Nordic OTA managers end to end. config() writes a firmware zip into the app's files.
 * update() runs init, prepare and startOta, starts by hand the DfuService the manager asked the
 * system for, and waits until IOtaProcedure reports completion or an error. events is appended by
 * the callbacks and read by the waits, hence a thread-safe list. Each test ends by comparing the
 * bytes DfuDeviceSim received with the image; the 52840 test also checks the device's full command
 * log.
 */
package com.calsalio.nordicupgrade;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.calsalio.bluetoothoperate.BleGattDeviceSim;
import com.calsalio.bluetoothoperate.DfuDeviceSim;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.calsalio.bluetoothoperate.BleGattDeviceSim.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Nordic DFU update through the OTA managers: Nordic52840Manager switches the device to its
 * bootloader, finds it and hands the zip to DfuService; NordicOtaManager hands it on directly. The
 * library's Secure DFU runs against the device stand-in to the end, with progress and completion
 * reported through IOtaProcedure.
 */
@RunWith(RobolectricTestRunner.class)
public class NordicOtaManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * 5000 bytes split into one 4096-byte object and a 904-byte rest, the two type-2 creates the
     * log expects.
     */
    private final byte[] image = new byte[5000];

    @Test
    public void nordic52840ManagerSwitchesTheDeviceAndTransfersTheZip() throws IOException {
        DfuDeviceSim device = new DfuDeviceSim("C0:FF:EE:20:00:01", "C0:FF:EE:20:00:02");
        OtaConfig config = config();
        // This manager gets the device at its normal address and must switch it and find it again
        // on its own, which is the switch and advertise at the head of the log.
        config.setOtaDevice(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(device.mac));
        update(new Nordic52840Manager(), config, device);
        // Type 1 carries the 4-byte init packet and type 2 the image in objects of 4096 and 904
        // bytes; each object is created then executed, and restart ends the run.
        assertEquals("[switch, advertise, select 1, create 1 4, execute 1, select 2, create 2 4096, execute 2, create 2 904, execute 2, restart]",
                device.log.toString());
    }

    @Test
    public void nordicOtaManagerTransfersTheZipToTheBootloader() throws IOException {
        DfuDeviceSim device = new DfuDeviceSim("C0:FF:EE:20:00:03", "C0:FF:EE:20:00:04");
        OtaConfig config = config();
        // NordicOtaManager is handed the bootloader address as a string, so there is no switch
        // step and only the final restart is checked.
        config.setMac(device.dfuMac);
        update(new NordicOtaManager(), config, device);
        assertTrue(device.log.contains("restart"));
    }

    /** The zip: the image and its init packet (the image's length), named by manifest.json. */
    private OtaConfig config() throws IOException {
        BleGattDeviceSim.preparePhone();
        // A varying byte pattern, so a lost or misplaced chunk shows up in the byte comparison at
        // the end of update().
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31);
        File zip = new File(app.getFilesDir(), "fw.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            // manifest.json names the image and init packet entries written next.
            out.write("{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("app.bin"));
            out.write(image);
            out.putNextEntry(new ZipEntry("app.dat"));
            // The init packet is the image length, 5000, as four little-endian bytes.
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(image.length).array());
        }
        OtaConfig config = new OtaConfig();
        config.setFilePath(zip.getPath());
        return config;
    }

    /** Runs the update; the test plays the system, which runs the DFU service that the manager starts. */
    private void update(IOtaManager manager, OtaConfig config, DfuDeviceSim device) {
        manager.init(app);
        manager.prepare(config);
        manager.startOta(new IOtaProcedure() {
            @Override
            public void onStartUpgrade() {
                events.add("start");
            }

            @Override
            public void onProgress(int progress) {
                events.add(String.valueOf(progress));
            }

            @Override
            public void onCompleted() {
                events.add("done");
            }

            @Override
            public void onError(String message) {
                events.add("error " + message);
            }

            @Override
            public void onMessage(String message) {
            }
        });
        // startOta only asks for the service. Robolectric records that start instead of running
        // it, so the test waits for the intent, takes it and checks that it targets DfuService.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        // buildIntentService creates the service with that intent; calling onStartCommand hands
        // the intent to the IntentService's worker thread, where the transfer runs.
        Robolectric.buildIntentService(DfuService.class, dfu).create().get().onStartCommand(dfu, 0, 1);
        // An error also ends the wait, so a failed transfer fails on the asserts below.
        waitFor(() -> events.contains("done") || events.stream().anyMatch(e -> e.startsWith("error")));
        assertEquals("start", events.get(0));
        // The last progress report before completion must be 100.
        assertEquals("100", events.get(events.size() - 2));
        assertEquals("done", events.get(events.size() - 1));
        assertArrayEquals(image, device.firmware.toByteArray());
        manager.destroy();
    }
}
