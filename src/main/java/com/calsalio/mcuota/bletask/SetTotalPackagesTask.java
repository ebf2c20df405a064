/*
 * Announces the upgrade image with command 67. The command carries a 9-byte header: the 4-byte
 * file length, the 2-byte count of 128-byte frames, a fixed version byte and a 2-byte sum of all
 * file bytes, each written with ConvertUtil.intToBytesHigh. The file's existence is checked when
 * the task is built, and the file is read in full on each doWork call. A reply counts as success
 * when bytes 4 and 5 match the total-packages code.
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

public class SetTotalPackagesTask extends BaseBleTask {
    private File file;
    private final int FRAME_SIZE = 128;

    public SetTotalPackagesTask(McuBluetoothDevice device, IBleResponse response, String updateFilePath) {
        super(device, response);
        File mfile = new File(updateFilePath);
        if (!mfile.exists() || !mfile.isFile()) {
            // retryTimes is still DEFAULT_TIMES here, so the base onFailed passes nothing on.
            // doWork checks file again on each attempt.
            onFailed(new BleMessage("No exist file!", this));
        } else {
            this.file = mfile;
        }
    }

    @Override
    public void doWork() {
        FileInputStream fis = null;
        int css = 0;
        byte[] datas = null;
        byte[] cmd = new byte[9];
        int frameCount = 0;
        if (file == null) {
            onFailed(new BleMessage("No exist file!", this));
            return;
        }
        try {
            fis = new FileInputStream(file);
            // The file size is taken from available(), and the buffer is filled by a single read
            // call.
            int len = fis.available();
            datas = new byte[len];
            fis.read(datas);
            //len 4字节
            System.arraycopy(ConvertUtil.intToBytesHigh(len, 4), 0, cmd, 0, 4);
            // Rounds up. A 300-byte file gives (300 + 127) / 128 = 3 frames, the same count
            // TransportDataTask sends.
            frameCount = (len + FRAME_SIZE - 1) / FRAME_SIZE;
            //packages 2字节
            System.arraycopy(ConvertUtil.intToBytesHigh(frameCount, 2), 0, cmd, 4, 2);
            //version 1字节
            cmd[6] = (byte) 0x89;
            //css 2字节
            for (byte vData : datas) {
                // Each byte is added as an unsigned value from 0 to 255, so 0xFF adds 255, not -1.
                css += vData & 0xFF;
            }
            System.arraycopy(ConvertUtil.intToBytesHigh(css, 2), 0, cmd, 7, 2);
        } catch (IOException e) {
            // Nothing is sent. While retries remain the base class stays silent, and run() tries
            // again once the wait times out.
            onFailed(new BleMessage("read file error", this));
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        sendCmdToBleDevice(cmd, 67);
    }

    @Override
    protected void parseData(byte[] data) {
        // Same check as the handshake, against the total-packages code.
        if (data.length > 6) {
            byte[] cmd = new byte[2];
            System.arraycopy(data, 4, cmd, 0, cmd.length);
            if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_DEV)) {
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
