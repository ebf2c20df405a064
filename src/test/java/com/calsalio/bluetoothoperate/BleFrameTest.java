/*
 * Checks two parts of the BLE layer. In the first test a frame built by HetCmdAssemble is split
 * into 20-byte pieces and HetOpenPlatformParser reads it back: command, body and header match, and
 * one flipped bit makes the parse fail. In the second, a read handed to a ReadPipe before it has a
 * GATT produces no result. Once config connects the pipe to a GATT that exposes the device's ff12
 * service and the main looper runs, exactly one result arrives.
 */
package com.calsalio.bluetoothoperate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.ReadPipe;
import com.calsalio.bluetoothoperate.pipe.UuidPacket;
import com.calsalio.bluetoothoperate.pipe.listener.InitCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE frame (0x3A) the assembler builds is what the parser reads back, in 20-byte pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest {

    @Test
    public void assembledFramesParseBackFromPieces() {
        // Bytes 0 to 29, so a shifted, dropped or repeated byte shows up in the comparison.
        byte[] body = new byte[30];
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        byte[] frame = new HetCmdAssemble.Builder().setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_BIND_DEV)
                .setData(body).assembleCommand();
        // 37 = 30 body bytes + 7 framing bytes (0x3A, two length bytes, 0x01, two command bytes,
        // CRC). The length field counts 30 + 4 = 34, and 34 + 3 gives the full 37.
        assertEquals(37, frame.length);
        assertEquals(34, ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF));

        HetOpenPlatformParser parser = new HetOpenPlatformParser();
        // 20 bytes are not yet a whole frame, so null comes back; the parser keeps them, and the
        // second call completes the frame.
        assertNull(parser.parse(Arrays.copyOfRange(frame, 0, 20)));
        CmdInfo info = parser.parse(Arrays.copyOfRange(frame, 20, frame.length));
        // The bind-device flag comes back as command 0xA032, in bytes 4 and 5.
        assertEquals(0xA032, info.getCmd());
        assertArrayEquals(body, (byte[]) info.getRawData());
        // The header is the first 6 bytes: start byte, length, version and command.
        assertArrayEquals(Arrays.copyOf(frame, 6), ((HetOpenPlatformCmdInfo) info).getHeader());

        byte[] corrupt = frame.clone();
        // Byte 10 is body byte 4; flipping it breaks the CRC. A fresh parser keeps leftovers from
        // the first one out of the way.
        corrupt[10] ^= 1;
        assertNull(new HetOpenPlatformParser().parse(corrupt));
    }

    @Test
    public void aReadAskedBeforeThePipeIsReadyWaitsForIt() {
        ReadPipe pipe = new ReadPipe(new UuidPacket().setService("0000ff12-0000-1000-8000-00805f9b34fb")
                .setCharacteristic("0000ff01-0000-1000-8000-00805f9b34fb"));
        List<Object> results = new ArrayList<>();
        // Successes and failures go into one list, so an error would also show up as a result.
        pipe.read(new HetOpenPlatformCmdInfo(new IBleCallback<Object>() {
            @Override
            public void onSuccess(Object o, int type) {
                results.add(o);
            }

            @Override
            public void onFailure(BleException exception) {
                results.add(exception);
            }
        }).setMac("C0:FF:EE:00:00:01").setCmd(1011));
        ShadowLooper.idleMainLooper();
        // The list is still empty after the main looper has run: the read waits instead of
        // failing.
        assertEquals(new ArrayList<>(), results);

        // the pipe made ready on a device's GATT: the read goes out
        BleGattDeviceSim.preparePhone();
        BleGattDeviceSim device = new BleGattDeviceSim("C0:FF:EE:00:00:01");
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.mac));
        shadowOf(gatt).addDiscoverableService(device.service);
        // An empty callback, since this test watches only the pipe's result.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        // Discovery runs before config so that the ff12 service is known to the GATT the pipe is
        // given.
        gatt.discoverServices();
        pipe.config(gatt, new InitCallBack() {
            @Override
            public void onInitSuccess(Pipe pipe) {
            }

            @Override
            public void onInitFail(String msg) {
            }
        });
        ShadowLooper.idleMainLooper();
        // Exactly one result: the read held back earlier went out once the pipe was ready and was
        // answered once.
        assertEquals(1, results.size());
    }
}
