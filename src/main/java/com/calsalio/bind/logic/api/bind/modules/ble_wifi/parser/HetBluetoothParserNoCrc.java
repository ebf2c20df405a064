/*
 * Reassembles Bluetooth chunks into one frame and hands it to the inherited parseCmd, with no
 * checksum step. A frame starts with 0x3A, and the next two bytes give its length. bufferIndex,
 * buffer and bufferLength are inherited state kept between calls, so the chunks of one frame must
 * arrive in order.
 */
package com.calsalio.bind.logic.api.bind.modules.ble_wifi.parser;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.log.Logc;

public class HetBluetoothParserNoCrc extends HetOpenPlatformParser {

    @Override
    public CmdInfo parse(byte[] src) {

        if (src == null || src.length == 0) {
            return null;
        }

        boolean appended = false;
        // A frame is already in progress and the buffer has room, so this chunk is appended at the
        // current write position.
        if (bufferIndex != 0 && buffer != null && buffer.length >= bufferIndex + src.length) {
            System.arraycopy(src, 0, buffer, bufferIndex, src.length);
            appended = true;
        } else if (src[0] == (byte) 0x3A && bufferIndex == 0) {
            if (src.length < 3) {
                return null;
            }
            // Frame size is the value bytesToIntHigh makes of bytes 1 and 2, plus three for the
            // 0x3A byte and the two length bytes: a value of 5 gives an 8-byte frame.
            bufferLength = ConvertUtil.bytesToIntHigh(new byte[]{src[1], src[2]}) + 2 + 1;
            // Sized to at least the first chunk, so a chunk longer than the declared frame still
            // fits.
            buffer = new byte[Math.max(bufferLength, src.length)];
            System.arraycopy(src, 0, buffer, 0, src.length);
            appended = true;
        }
        bufferIndex = bufferIndex + src.length;
        // A stored chunk that leaves the frame short waits for more data; a chunk that was not
        // stored skips this wait.
        if (appended && bufferIndex < bufferLength) {
            return null;
        }
        byte[] cmdBuffer = new byte[bufferIndex];
        // If the buffer is missing or shorter than the index, cmdBuffer stays all zeros.
        if (buffer != null && buffer.length >= cmdBuffer.length) {
            System.arraycopy(buffer, 0, cmdBuffer, 0, cmdBuffer.length);
        }
        // Resetting the index here lets the next chunk start a new frame.
        bufferIndex = 0;

        Logc.i("receive data:" + HexUtil.encodeHexStr(cmdBuffer));

        // Bytes 4 and 5 are read as the command, so frames under six bytes are dropped.
        if (cmdBuffer.length < 6) {
            return null;
        }
        CmdInfo info = parseCmd(cmdBuffer, new byte[]{cmdBuffer[4], cmdBuffer[5]});
        return info;
    }
}
