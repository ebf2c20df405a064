/*
 * Downloads a device's stored history records one at a time and hands the assembled bytes to an
 * IHetHistoryListener. start() registers the proxy with the device and asks for the record count.
 * onReceive handles the HISTORY_COUNT reply by reading the record count and the total byte length,
 * then requests record 1. It handles each HISTORY_DATA reply by appending the payload to a private
 * file, reporting progress and confirming that record index. After the last record the file is
 * read back, trimmed to the announced length and delivered through receiveFinish, while a
 * 20-second main-thread timeout, re-armed around each request, reports failure and stops if it
 * fires.
 */
package com.calsalio.bluetoothoperate.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.device.HetOpenPlatformBluetoothDevice;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HetHistoryProxy implements IReceiveCallback<HetOpenPlatformCmdInfo>{

    /**
     * Name of the private app file that accumulates record payloads; it is deleted on start, on
     * stop and after delivery.
     */
    public static final String HISTORY_CACHE = "HISTORY_DATA";
    /*回调的上下文*/
    private Context context;

    /**
     * Record count from the device, 1-based index of the record being fetched or confirmed, and
     * the total payload length used to trim the file.
     */
    private int historyDataAllCount,historyDataCurrentCount,allDataInByte;

    /**
     * True until a HISTORY_COUNT reply arrives; getHistoryCount sends a request only while it is
     * set.
     */
    private boolean isNeedGetHistoryDataAllCount;

    /**
     * Cleared by pause and stop; while false, onReceive drops replies and sureHistoryData sends no
     * confirmation.
     */
    private boolean operatingDevice;

    private HetOpenPlatformBluetoothDevice device;
    /*获取数据并回调数据接口*/
    private IHetHistoryListener listener;

    /**
     * TIMEOUT is the handler message code and TIME_DELAY the timeout in milliseconds.
     */
    private static final int TIMEOUT = 1, TIME_DELAY = 20*1000;
    /**
     * Command codes compared against the received command's getCmd().
     */
    private static final int HISTORY_COUNT = 0xA030,HISTORY_DATA = 0xA031;

    public HetHistoryProxy(Context context, HetOpenPlatformBluetoothDevice device,IHetHistoryListener listener) {
        // Keeps the application context so the proxy does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.device = device;
        this.listener = listener;
    }

    /**
     * Removing first keeps at most one timeout pending, so each call restarts the full 20-second
     * window.
     */
    private void postDelayMessage(){
        handler.removeMessages(TIMEOUT);
        handler.sendEmptyMessageDelayed(TIMEOUT,TIME_DELAY);
    }

    private void removeDelayMessage(){
        handler.removeMessages(TIMEOUT);
    }

    /**
     * Runs on the main looper. Since only TIMEOUT is ever sent, every message is treated as a
     * timeout: the listener is told and the transfer is stopped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(listener != null)
                listener.onFail("timeout");
            stop();
        }
    };

    /**
     * 开始获取历史数据
     */
    public void start(){
        // Registering lets the device route replies to onReceive. Index 1 is the first record to
        // fetch once the count arrives.
        device.setHistoryDataProxy(this);
        /*防止数据非法,每次先清空*/
        context.deleteFile(HISTORY_CACHE);
        /*重置数据*/
        operatingDevice = true;
        isNeedGetHistoryDataAllCount = true;
        historyDataCurrentCount = 1;
        getHistoryCount();
    }

    /**
     * 暂停获取历史数据
     */
    public void pause(){
        operatingDevice = false;
    }

    /**
     * 继续获取历史数据
     */
    public void resume(){
        // With a known count, the record at the current index is requested again; if the count
        // never arrived, the count request is repeated. After stop both counters are zero, so
        // resume sends nothing.
        operatingDevice = true;
        if(historyDataAllCount > 0)
            getHistoryData();
        else if(historyDataCurrentCount > 0)
            getHistoryCount();
    }

    /**
     * 结束获取历史数据
     */
    public void stop(){
        // Resets every counter, so a later resume does nothing and only start can begin a new
        // transfer.
        operatingDevice =  false;
        /*重置数据*/
        isNeedGetHistoryDataAllCount = true;
        historyDataAllCount = 0;
        allDataInByte = 0;
        historyDataCurrentCount = 0;
        /*防止数据非法,结束获取时也清空*/
        context.deleteFile(HISTORY_CACHE);
        device.removeHistoryDataProxy(this);
    }

    @Override
    public void onReceive(HetOpenPlatformCmdInfo hetOpenPlatformCmdInfo,int type) {
        // While paused or stopped, replies are dropped and a pause_history event is posted
        // instead.
        if(!isOperatingDevice()){
            PermissionCheck.getInstance().mRxManage.post("pause_history", null);
            return;
        }
        if(hetOpenPlatformCmdInfo == null) {
            listener.onFail("receive error!");
            return;
        }
        switch (hetOpenPlatformCmdInfo.getCmd()) {
            case HISTORY_COUNT:
                removeDelayMessage();
                /*得到共多少条历史记录 作用：判断循环获取多少次历史数据*/
                byte[] received = ((byte[]) hetOpenPlatformCmdInfo.getReceivePacket());
                // The reply must reach index 11: bytes 6 to 9 hold the total payload length and
                // bytes 10 and 11 the record count, both read through ConvertUtil.bytesToIntHigh.
                if(received == null || received.length < 12) {
                    if(listener != null)
                        listener.onFail("receive error!");
                    break;
                }
                /*获取总历史近数据数量*/
                byte[] historyDataAllCountByte = new byte[2];
                System.arraycopy(received,10,historyDataAllCountByte,0,historyDataAllCountByte.length);
                historyDataAllCount = ConvertUtil.bytesToIntHigh(historyDataAllCountByte);
                /*获取总历史近数据数量所占字节数*/
                byte[] allDataInByteBt = new byte[4];
                System.arraycopy(received,6,allDataInByteBt,0,allDataInByteBt.length);
                allDataInByte = ConvertUtil.bytesToIntHigh(allDataInByteBt);
                /*跳出获取条数的循环*/
                isNeedGetHistoryDataAllCount = false;
                // A count of zero finishes at once with null data and no file.
                if(historyDataAllCount > 0){
                    getHistoryData();
                }else{
                    if(listener != null) {
                        listener.receiveFinish(null);
                    }
                }
                break;
            case HISTORY_DATA:
                removeDelayMessage();
                /*数据到来，拼接数据，并保存,之后调用确认指令确认文件已经接收*/
                byte[] receivedData = ((byte[]) hetOpenPlatformCmdInfo.getReceivePacket());
                // The payload skips the first 8 bytes and the last byte, so a 30-byte packet
                // yields 21 bytes, indices 8 to 28. Packets of 9 bytes or fewer store nothing but
                // are still confirmed. A failed write calls stop, which clears operatingDevice, so
                // the break skips progress and confirmation.
                if(receivedData.length > 9) {
                    byte[] realData = new byte[receivedData.length - 9];
                    System.arraycopy(receivedData, 8, realData, 0, realData.length);
                    doReceiveHistoryData(HexUtil.encodeHexStr(realData));
                    if(!isOperatingDevice())
                        break;
                }
                // Integer percentage: record 3 of 8 gives 300/8 = 37.
                listener.onProgress(historyDataCurrentCount*100/historyDataAllCount);
                sureHistoryData();
                break;
        }
    }

    @Override
    public void onReceiveFail(String description,int errCode) {

    }

    /**
     * 拼接接收来的历史数据并保存到文件中
     * @param data 每次收到的历史数据的一部分
     */
    public void doReceiveHistoryData(String data) {
        // Rejects null or empty text; onReceive always passes at least one byte's worth of hex
        // here.
        if (data == null || data.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        } else {
            FileOutputStream fileOutputStream = null;
            try {
                // MODE_APPEND places each record after the previous ones, and the hex text is
                // decoded back to raw bytes before writing. An IOException reports failure and
                // stops the transfer.
                fileOutputStream = context.openFileOutput(HISTORY_CACHE, Context.MODE_APPEND);
                // 将解码后的数据追加写入文件
                fileOutputStream.write(HexUtil.decodeHex(data.toCharArray()));
            } catch (IOException e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onFail("write error!");
                stop();
            } finally {
                if(fileOutputStream != null){
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * 首先获取历史数据的条数，判断获取多少次历史数据
     */
    private void getHistoryCount() {
        // Requests only while the count is still unknown, arming the timeout first.
        if(isNeedGetHistoryDataAllCount) {
            postDelayMessage();
            device.getHistoryDataCount(sendCallback);
        }
    }

    /**
     * 获取具体历史数据
     */
    private void getHistoryData(){
        // Requests the record at historyDataCurrentCount as a 2-byte index built by
        // ConvertUtil.intToBytesHigh, then arms the timeout. Only record 1 and resumed records are
        // requested this way.
        byte[] encodeHistoryCount =  ConvertUtil.intToBytesHigh(historyDataCurrentCount,2);
        byte[] sendHistoryData = new byte[]{encodeHistoryCount[0],encodeHistoryCount[1]};
        device.getHistoryData(sendCallback,sendHistoryData);
        postDelayMessage();
    }

    /**
     * 确认已经收到数据
     */
    private void sureHistoryData(){
        // On the last record the file is delivered before its confirmation is sent. The read
        // length is the smaller of the file size and allDataInByte, never below zero, and an empty
        // read is not delivered.
        if(historyDataCurrentCount == historyDataAllCount){
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = context.openFileInput(HISTORY_CACHE);
                //获取文件保存的内容,将其传回去
                int bytesAvailable = fileInputStream.available();
                /*如果文件长度大于数据长度，判定文件是否有损坏，如果没有取一开始设置的数据长度*/
                byte[] data = new byte[Math.max(0, bytesAvailable > allDataInByte ? allDataInByte : bytesAvailable)];
                if(fileInputStream.read(data) > 0){
                    if(listener != null) {
                        listener.receiveFinish(data);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onFail("read error!");
            } finally {
                try {
                    if(fileInputStream != null)
                        fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The file is deleted and the proxy unregistered whether or not the read
                // succeeded.
                context.deleteFile(HISTORY_CACHE);
                device.removeHistoryDataProxy(this);
            }
        }
        // Confirms each index from 1 to historyDataAllCount, sending the index plus a 0x00 byte.
        // Trace for 3 records: confirmations 1 and 2 re-arm the timeout to wait for the next
        // packet, confirmation 3 cancels it, and the index ends at 4, after which no further
        // confirmation is sent.
        if(historyDataCurrentCount < (historyDataAllCount+1)  && isOperatingDevice()) {
            byte []encodeCount =  ConvertUtil.intToBytesHigh(historyDataCurrentCount,2);
            byte[] getSureDataByte = new byte[]{encodeCount[0], encodeCount[1], (byte) 0x00};
            device.sureHistoryData(sendCallback,getSureDataByte);
            if(historyDataCurrentCount != historyDataAllCount){
                postDelayMessage();
            }else{
                removeDelayMessage();
            }
            historyDataCurrentCount++;
        }
    }

    /**
     * 是否正在操作设备
     */
    public boolean isOperatingDevice() {
        return operatingDevice;
    }

    /**
     * Send results: success is ignored because progress is driven by onReceive, while a failed
     * send forwards its description to the listener.
     */
    private IBleCallback<CmdInfo> sendCallback = new IBleCallback<CmdInfo>() {

        @Override
        public void onSuccess(CmdInfo data,int type) {

        }

        @Override
        public void onFailure(BleException exception) {
            listener.onFail(exception.getDescription());
        }
    };
}
