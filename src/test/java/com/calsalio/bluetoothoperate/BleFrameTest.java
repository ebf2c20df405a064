package com.calsalio.bluetoothoperate;

import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The BLE frame (0x3A) the assembler builds is what the parser reads back, in 20-byte pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest {

    @Test
    public void assembledFramesParseBackFromPieces() {
        byte[] body = new byte[30];
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        byte[] frame = new HetCmdAssemble.Builder().setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_BIND_DEV)
                .setData(body).assembleCommand();
        assertEquals(37, frame.length);
        assertEquals(34, ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF));

        HetOpenPlatformParser parser = new HetOpenPlatformParser();
        assertNull(parser.parse(Arrays.copyOfRange(frame, 0, 20)));
        CmdInfo info = parser.parse(Arrays.copyOfRange(frame, 20, frame.length));
        assertEquals(0xA032, info.getCmd());
        assertArrayEquals(body, (byte[]) info.getRawData());
        assertArrayEquals(Arrays.copyOf(frame, 6), ((HetOpenPlatformCmdInfo) info).getHeader());

        byte[] corrupt = frame.clone();
        corrupt[10] ^= 1;
        assertNull(new HetOpenPlatformParser().parse(corrupt));
    }
}
