/*
 * Asks the connected device to switch into DFU mode by writing a single command byte, retrying up
 * to three times. It reports finish once any notification arrives, or failure after all attempts.
 */
package com.calsalio.nordicupgrade.bletask;

import android.content.Context;

import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.log.Logc;
import com.calsalio.nordicupgrade.bean.BleMessage;
import com.calsalio.nordicupgrade.callback.IBleResponse;

public class SwitchToDfuTask extends BaseBleTask {
    private final int RETRY_COUNT = 3;

    public SwitchToDfuTask(Context context, IBleResponse bleResponse) {
        super(context, bleResponse);
        sendDataArray = new byte[]{(byte) 0x01};
    }

    /**
     * 设备指令
     */
    @Override
    public void doWork() {
        onStartMessage(new BleMessage(this));
        for (int i = RETRY_COUNT; i > 0; i--) {
            // A failed write uses up an attempt without waiting for a response.
            if (!sendCmdToBleDevice(sendDataArray)) {
                continue;
            }
            waitResponse(TIME_OUT);
            if (mDeviceRespondOk) {
                onFinishMessage(new BleMessage(this));
                return;
            }
        }
        onFailMessage(new BleMessage(this));
    }


    @Override
    protected void parseData(byte[] data) {
        Logc.e("indicate:" + HexUtil.encodeHexStr(data));
        // Any notification counts as the device's acknowledgement; its content is only logged.
        mDeviceRespondOk = true;
    }

    @Override
    public void onOperationSuccess(byte[] data) {

    }

}
