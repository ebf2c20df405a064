/*
 * Runs McuOtaManager against a simulated BLE device. Each test prepares the phone, registers a
 * BleGattDeviceSim at its own MAC, and scripts the device's answers for each command with sim.on.
 * It then runs init, prepare and startOta in that order with a recorder, and waits for the sim to
 * attach. The recorder turns every callback into a line in a list, so each test checks the order
 * and number of callbacks.
 */
package com.calsalio.mcuota;

import com.calsalio.bluetoothoperate.BleGattDeviceSim;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.mcuota.manager.McuOtaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static com.calsalio.bluetoothoperate.BleGattDeviceSim.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * An MCU firmware image goes to the device as handshake (0042), announcement (0043:
 * length, frame count, 0x89, byte sum) and 128-byte frames (0044: sequence from 1 + data), each
 * acknowledged before the next; the update ends when the link is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class McuOtaManagerTest {

    @Test
    public void imageIsAnnouncedAndSentFrameByFrame() throws Exception {
        // Must run before the sim is created for the MAC that the manager connects to.
        BleGattDeviceSim.preparePhone();
        String mac = "C0:FF:EE:10:00:01";
        BleGattDeviceSim sim = new BleGattDeviceSim(mac);
        byte[] image = new byte[300];
        // i * 7 cut to a byte makes the bytes differ, so a dropped or reordered frame changes the
        // received data.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mcu.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }

        AtomicReference<byte[]> header = new AtomicReference<>();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        List<Integer> seqs = new CopyOnWriteArrayList<>();
        // The handshake is acknowledged with the reply command 0xA042 and an empty payload.
        sim.on(0x42, b -> sim.send(0xA042, new byte[0]));
        sim.on(0x43, b -> {
            header.set(b);
            sim.send(0xA043, new byte[0]);
        });
        sim.on(0x44, b -> {
            // The first two bytes are the sequence number, high byte first.
            seqs.add(((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
            got.write(b, 2, b.length - 2);
            // The acknowledgement echoes the sequence number, followed by a 0.
            sim.send(0xA044, new byte[]{b[0], b[1], 0});
        });

        List<String> events = new CopyOnWriteArrayList<>();
        OtaConfig config = new OtaConfig();
        config.setMac(mac);
        config.setFilePath(file.getPath());
        McuOtaManager manager = new McuOtaManager();
        manager.init(RuntimeEnvironment.getApplication());
        manager.prepare(config);
        // Status texts go into a list that is never read; only the steps are checked.
        manager.startOta(recorder(events, new ArrayList<>()));
        waitFor(sim::attach);
        waitFor(() -> events.contains("done") || events.stream().anyMatch(e -> e.startsWith("error")));

        // 300 bytes make frames of 128, 128 and 44, so progress reports 100 * 1 / 3 = 33, then 66,
        // then 100.
        assertEquals("[start, 33, 66, 100, done]", events.toString());
        int sum = 0;
        for (byte b : image) sum += b & 0xFF;
        // 0, 0, 1, 44 is the length 300 (0x012C) as four bytes, 0, 3 is the frame count, and the
        // byte sum is cut to its low 16 bits, high byte first.
        assertArrayEquals(new byte[]{0, 0, 1, 44, 0, 3, (byte) 0x89, (byte) (sum >> 8), (byte) sum}, header.get());
        assertEquals("[1, 2, 3]", seqs.toString());
        // Joining the frame payloads gives back the image exactly, so nothing is lost or padded.
        assertArrayEquals(image, got.toByteArray());
    }

    @Test
    public void aMissingImageEndsInOneFailure() throws Exception {
        BleGattDeviceSim.preparePhone();
        String mac = "C0:FF:EE:10:00:02";
        BleGattDeviceSim sim = new BleGattDeviceSim(mac);
        // Only the handshake is answered; the task fails before any announcement is sent.
        sim.on(0x42, b -> sim.send(0xA042, new byte[0]));

        List<String> events = new CopyOnWriteArrayList<>();
        OtaConfig config = new OtaConfig();
        config.setMac(mac);
        // The path names a file that is never written.
        config.setFilePath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.bin").getPath());
        McuOtaManager manager = new McuOtaManager();
        manager.init(RuntimeEnvironment.getApplication());
        manager.prepare(config);
        // Status texts share the step list here, so the "Disconnected" message is counted among
        // the events.
        manager.startOta(recorder(events, events));
        waitFor(sim::attach);
        // The task fails on its last attempt, two 5-second waits in; the first wait covers most
        // of that.
        long start = System.nanoTime();
        // Ends after 8 s or at the error, whichever comes first.
        waitFor(() -> System.nanoTime() - start > 8_000_000_000L || events.stream().anyMatch(e -> e.startsWith("error")));
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("error")));
        // Closing the manager ends the link, which reports a message starting with "Disconnected".
        manager.destroy();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("Disconnected")));

        assertEquals("[start, error SetTotalPackagesTask : No exist file!]", events.subList(0, 2).toString());
        // start, one error, and the disconnect message: the failure is reported only once.
        assertEquals(3, events.size());
    }

    /** Records the update's steps in events and its status texts in messages. */
    private static IOtaProcedure recorder(List<String> events, List<String> messages) {
        return new IOtaProcedure() {
            @Override
            public void onStartUpgrade() {
                events.add("start");
            }

            @Override
            public void onProgress(int progress) {
                // Stored as decimal text so that the list can be compared as a single string.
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
                messages.add(message);
            }
        };
    }
}
