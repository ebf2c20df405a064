/*
 * Downloads frames from the device over BLE and stores them in an app-private file, then hands the
 * whole file to the listener once the last frame is confirmed. onStart resets the shared flags,
 * deletes the file when starting at frame 1, and calls getHistoryCount. That method asks the
 * device for the total frame count and reposts itself every second through the main-thread
 * handler. parseByteToJson takes the total from the count reply and appends each data frame to the
 * file, while sureHistoryData confirms frames and advances the counter. onDestroy must be called
 * to stop the repeating loop.
 */
package com.calsalio.bluetoothoperate.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.device.HetPubBleDevice;
import com.calsalio.bluetoothoperate.listener.ISendCallback;
import com.calsalio.log.Logc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HistoryDataProxy {

    /**
     * Name of the app-private file where decoded frames build up; it is also the prefix of the log
     * line.
     */
    public static final String HISTORY_DATA = "HISTORY_DATA";

    private Context context;
    private HetPubBleDevice hetPubBleDevice;
    private IHistoryDataListener listener;

    /**
     * When false, sureHistoryData sends no confirmations, and any data that arrives marks
     * isOperateDevice.
     */
    private boolean isStartGetHistoryData;
    private int historyDataAllCount;
    private int historyDataCurrentCount;

    private boolean isFirstFrameData;
    private boolean isOperateDevice;
    private boolean isNeedGetHistoryDataAllCount;

    /**
     * Any message, whatever its what value, reruns getHistoryCount, which posts the next message,
     * so the poll repeats every second until onDestroy clears the queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            getHistoryCount();
        }
    };

    public HistoryDataProxy(Context context, HetPubBleDevice hetPubBleDevice, IHistoryDataListener listener) {
        this.context = context.getApplicationContext();
        this.hetPubBleDevice = hetPubBleDevice;
        this.listener = listener;
    }

    public void onStart(int currentCount) {
        isOperateDevice = false;
        // Frame 1 means a fresh download, so any leftover file is deleted; a later frame number
        // keeps appending to the existing file.
        if (currentCount == 1) {
            isFirstFrameData = true;
            context.deleteFile(HISTORY_DATA);
        } else {
            isFirstFrameData = false;
        }
        isNeedGetHistoryDataAllCount = true;
        isStartGetHistoryData = true;
        historyDataCurrentCount = currentCount;
        getHistoryCount();
    }

    public void onPause() {
        isOperateDevice = false;
        isFirstFrameData = false;
        isNeedGetHistoryDataAllCount = false;
        isStartGetHistoryData = false;
    }

    /**
     * Turns the count request back on for the next poll without touching the frame counter or the
     * file.
     */
    public void onResume() {
        isOperateDevice = false;
        isFirstFrameData = false;
        isNeedGetHistoryDataAllCount = true;
        isStartGetHistoryData = true;
    }

    public void onStop() {
        onPause();
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void doReceiveHistoryData(String json) {
        // Data that arrives while no download is running is flagged as device activity.
        if (!isStartGetHistoryData) {
            isOperateDevice = true;
        }

        if (json == null) {
            throw new NullPointerException("this json is null!");
        } else {
            Logc.i(HISTORY_DATA + ":" + json);
        }

        FileOutputStream outputStream = null;
        try {
            // MODE_APPEND writes each frame after the earlier ones, so the file holds frames in
            // arrival order; an IOException is only logged.
            outputStream = context.openFileOutput(HISTORY_DATA, Context.MODE_APPEND);
            outputStream.write(HexUtil.decodeHex(json.toCharArray()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public byte[] parseJsonToByte(int type, String json) {
        // The current frame number is encoded in two bytes; a data request sends just these, and a
        // confirmation adds a trailing zero byte. Any other type returns null.
        byte[] countBytes = ConvertUtil.intToBytesHigh(historyDataCurrentCount, 2);
        if (type == HetPubBleDevice.GET_HISTORY_DATA) {
            return new byte[]{countBytes[0], countBytes[1]};
        } else if (type == HetPubBleDevice.SURE_HISTORY_DATA) {
            return new byte[]{countBytes[0], countBytes[1], 0x00};
        }
        return null;
    }

    public String parseByteToJson(int type, byte[] dataByte) {
        String json = "";
        if (type == HetPubBleDevice.GET_HISTORY_DATA_COUNT) {
            byte[] recCount = new byte[2];
            // The total frame count sits at offsets 4 and 5 of the count reply, so dataByte needs
            // at least 6 bytes or arraycopy throws.
            System.arraycopy(dataByte, 4, recCount, 0, 2);
            historyDataAllCount = ConvertUtil.bytesToIntHigh(recCount);
            json = HexUtil.encodeHexStr(dataByte);
        } else if (type == HetPubBleDevice.GET_HISTORY_DATA) {
            json = HexUtil.encodeHexStr(dataByte);
            // The frame is hex-encoded and then decoded back, so the file receives the raw frame
            // bytes.
            doReceiveHistoryData(json);
        }
        return json;
    }

    public int getHistoryDataAllCount() {
        return historyDataAllCount;
    }

    public int getHistoryDataCurrentCount() {
        return historyDataCurrentCount;
    }

    public boolean isOperateDevice() {
        return isOperateDevice;
    }

    public HistoryDataProxy setOperateDevice(boolean operateDevice) {
        isOperateDevice = operateDevice;
        return HistoryDataProxy.this;
    }

    private void getHistoryCount() {
        if (hetPubBleDevice != null && isNeedGetHistoryDataAllCount) {
            // Cleared before sending so later polls do not repeat the request until onStart or
            // onResume sets it again.
            isNeedGetHistoryDataAllCount = false;
            hetPubBleDevice.getHistoryDataCount(new ISendCallback<String>() {
                @Override
                public void onSendSuccess(String data, int sendType) {
                    // On a fresh download, a total of zero ends at once with a null result, and
                    // otherwise data is requested first. A resumed download goes straight to
                    // confirming.
                    if (isFirstFrameData) {
                        if (historyDataAllCount > 0) {
                            getHistoryData();
                        } else if (listener != null) {
                            listener.receiveFinish(null);
                        }
                    } else {
                        sureHistoryData();
                    }
                }

                @Override
                public void onSendFail(String data, int sendType) {
                    if (listener != null) {
                        listener.onFail(data, sendType);
                    }
                }
            });
        }
        // Posted on every call, even when no request was sent, which keeps the one-second loop
        // running.
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    private void getHistoryData() {
        if (hetPubBleDevice != null) {
            hetPubBleDevice.getHistoryData(new ISendCallback<String>() {
                @Override
                public void onSendSuccess(String data, int sendType) {
                    sureHistoryData();
                }

                @Override
                public void onSendFail(String data, int sendType) {
                    if (listener != null) {
                        listener.onFail(data, sendType);
                    }
                }
            }, "json");
        }
    }


    private void sureHistoryData() {

        if (hetPubBleDevice != null) {
            // When the counter equals the total, the file is read into memory and delivered, and
            // it is deleted in finally even if reading failed.
            if (historyDataCurrentCount == historyDataAllCount) {
                FileInputStream inputStream = null;
                try {
                    inputStream = context.openFileInput(HISTORY_DATA);
                    byte[] datas = new byte[inputStream.available()];
                    inputStream.read(datas);
                    if (listener != null) {
                        listener.receiveFinish(datas);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail("read error!", 0);
                    }
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    context.deleteFile(HISTORY_DATA);
                }
            }

            // The device gets a confirmation and the counter advances while the counter is at most
            // the total. For example, with a total of 3, counter 3 first delivers the file, then
            // confirms and becomes 4, and confirmations stop after that.
            if (historyDataCurrentCount < historyDataAllCount + 1 && isStartGetHistoryData) {
                hetPubBleDevice.sureHistoryData("json");
                historyDataCurrentCount++;
            }
        }
    }

}
