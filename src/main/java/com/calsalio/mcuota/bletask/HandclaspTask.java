/*
 * Handshake step: sends command 66 with an empty payload. The attempt counts as acknowledged when
 * the reply carries the upgrade-confirm code. Retries, timeout and failure reporting come from
 * BaseBleTask.
 */
package com.calsalio.mcuota.bletask;

import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.mcuota.bean.BleMessage;
import com.calsalio.mcuota.callback.IBleResponse;
import com.calsalio.mcuota.manager.McuBluetoothDevice;

import java.util.Arrays;

public class HandclaspTask extends BaseBleTask {

    public HandclaspTask(McuBluetoothDevice device, IBleResponse response) {
        super(device, response);
    }

    @Override
    public void doWork() {
        byte[] data = new byte[0];
        sendCmdToBleDevice(data, 66);
    }

    @Override
    protected void parseData(byte[] data) {
        // Only replies longer than 6 bytes are checked. The two bytes at offsets 4 and 5 must
        // equal the expected code.
        if (data.length > 6) {
            byte[] cmd = new byte[2];
            System.arraycopy(data, 4, cmd, 0, cmd.length);
            if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_DEV)) {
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
        // Transport errors go through the base onFailed, which passes them on only once retries
        // are used up.
        onFailed(new BleMessage(exception.getDescription(), this));
    }
}
