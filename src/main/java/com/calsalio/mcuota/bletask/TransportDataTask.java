/*
 * Streams the upgrade image to the device as command 68 frames. Each frame is a 2-byte sequence
 * number starting at 1, followed by up to 128 data bytes. doWork runs its own stop-and-wait loop
 * inside run(). After each frame it waits for an acknowledgement. On success it moves on and
 * reports percent progress. Otherwise it resends the same frame.
 */
package com.calsalio.mcuota.bletask;

import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.mcuota.bean.BleMessage;
import com.calsalio.mcuota.callback.IBleResponse;
import com.calsalio.mcuota.manager.McuBluetoothDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class TransportDataTask extends BaseBleTask {
    private File file;
    private final int FRAME_SIZE = 128;

    public TransportDataTask(McuBluetoothDevice device, IBleResponse response, String updateFilePath) {
        super(device, response);
        File mfile = new File(updateFilePath);
        if (!mfile.exists() || !mfile.isFile()) {
            onFailed(new BleMessage("No exist file!", this));
        } else {
            this.file = mfile;
        }
    }

    @Override
    public void doWork() {
        try {
            FileInputStream fis = new FileInputStream(file);
            int len;
            byte[] datas;
            try {
                len = fis.available();
                datas = new byte[len];
                fis.read(datas);
            } finally {
                fis.close();
            }
            // Sized for a full frame. The last frame swaps it for an array sized to the bytes
            // left.
            byte[] frame = new byte[FRAME_SIZE + 2];
            int frameCount = (len + FRAME_SIZE - 1) / FRAME_SIZE;
            int offset = 0;
            int count = 0;
            for (int i = 1; offset < len; ) {
                /**
                 * 发送的数据有两个字段组成，第一个为数据包序号(位于数据包头部)，第二个为数据
                 */
                if (offset + FRAME_SIZE < len) {
                    System.arraycopy(datas, offset, frame, 2, FRAME_SIZE);
                } else {
                    frame = new byte[len - offset + 2];
                    System.arraycopy(datas, offset, frame, 2, frame.length - 2);
                }
                // The sequence number is written after the payload copy, so it lands in whichever
                // array the branch left in frame.
                System.arraycopy(ConvertUtil.intToBytesHigh(i, 2), 0, frame, 0, 2);
                //发送每一帧
                sendFrame(frame);
                waitResponse(TIME_OUT);
                if (mDeviceRespondOk) {
                    // True only for the last frame. For len 300, frame 3 holds 44 bytes at offset
                    // 256, and 44 + 256 = 300.
                    if (frame.length - 2 + offset == datas.length) {
                        onProgress(new BleMessage(100, this));
                        onFinish(new BleMessage("Completed!", this));
                        break;
                    }
                    // For 3 frames, frame 1 reports 1 * 100 / 3 = 33 and frame 2 reports 66. The
                    // last frame reports 100 above instead.
                    onProgress(new BleMessage(i * 100 / frameCount, this));
                    i++;
                    offset += frame.length - 2;
                    count = 0;
                    // Cleared so the wait for the next frame needs a new acknowledgement.
                    mDeviceRespondOk = false;
                } else {
                    // Three resends are allowed, so one frame is sent four times before "No Ack".
                    if (count < 3) {
                        count++;
                    } else {
                        // While run() has retries left this is swallowed, and run() starts the
                        // whole transfer again from frame 1 after its own wait.
                        onFailed(new BleMessage("No Ack", this));
                        break;
                    }
                }
            }
        } catch (IOException e) {
            onFailed(new BleMessage("file error", this));
        }

    }

    private void sendFrame(byte[] frame) {
        sendCmdToBleDevice(frame, 68);
    }

    @Override
    protected void parseData(byte[] data) {
        // An acknowledgement must be exactly 10 bytes long, with the data-upgrade code at offsets
        // 4 and 5 and a zero status byte at offset 8.
        if (data.length == 10) {
            byte[] cmd = new byte[2];
            System.arraycopy(data, 4, cmd, 0, cmd.length);
            if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_DEV) && data[8] == 0x00) {
                mDeviceRespondOk = true;
            }
        }

    }

    @Override
    public void onSuccess(CmdInfo cmd, int cmdNo) {
        byte[] data = (byte[]) cmd.getReceivePacket();
        parseData(data);
    }

    @Override
    public void onFailure(BleException exception) {
        onFailed(new BleMessage(exception.getDescription(), this));
    }
}
