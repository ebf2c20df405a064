/*
 * Serializes outgoing command writes to one GATT characteristic, one command at a time. write()
 * appends a CmdInfo to the shared cmdQueue and posts MSG_FILL_DATA. The handler then takes a
 * single command into currentCmdInfo, splits its bytes into chunks of at most 20 bytes in
 * dataInfoQueue and starts a timeout. writeRunnable sends the head chunk, and onSuccess removes it
 * and schedules the next one, or reports success and starts the next command once the chunks run
 * out. A failure either resends the same chunk while its retry count is above zero, or fails the
 * command, drops its chunks and moves on.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.log.Logc;

import java.util.LinkedList;
import java.util.Queue;

public class WritePipe extends Pipe{

    /**
     * Chunks of the current command; the head stays in place until its write is confirmed, so a
     * retry resends the same chunk.
     */
    protected Queue<DataInfo> dataInfoQueue = new LinkedList<>();

    /**
     * Sends the head chunk unless isPauseTask is set, in which case the chunk simply stays queued.
     */
    protected Runnable writeRunnable = new Runnable() {
        @Override
        public void run() {
            Logc.e("history:isPauseTask"+isPauseTask);
            if(!isPauseTask) {
                sendData();
            }
        }
    };
    /**
     * Chunk most recently handed to sendData; onFailure reads its retry count to choose between
     * resending and giving up.
     */
    private DataInfo dataInfo;

    public WritePipe(UuidPacket uuidPacket) {
        super(uuidPacket);
        gattKey.setType(DataType.OUT);

        // Bound to the constructing thread's looper, so the constructor must run on a thread that
        // has one. MSG_TIME_OUT signals a timeout and MSG_FILL_DATA starts the next queued command.
        handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                Logc.e("history:handleMessage------");
                switch (msg.what) {
                    // On timeout the command is failed, any pending send is cancelled and its
                    // remaining chunks are dropped, then the next command is started.
                    case MSG_TIME_OUT:
                        Logc.e("history:time out------");
                        onFail(new TimeoutException());
                        handler.removeCallbacks(writeRunnable);
                        dataInfoQueue.clear();
                        currentCmdInfo = null;
                        handler.sendEmptyMessage(MSG_FILL_DATA);
                        break;
                    case MSG_FILL_DATA:
                        Logc.e("history:currentCmdInfo------MSG_FILL_DATA--"+"(currentCmdInfo == null)"+(currentCmdInfo == null?true+"":"false "+currentCmdInfo.getCmd())+",queue"+cmdQueue);
                        // Only one command is in flight: while currentCmdInfo is set, further
                        // MSG_FILL_DATA messages do nothing and commands wait in cmdQueue until
                        // success, failure or timeout clears it.
                        if (cmdQueue.size() > 0 && currentCmdInfo == null) {
                            currentCmdInfo = cmdQueue.remove(0);
                            Logc.e("history:currentCmdInfo------MSG_FILL_DATA--"+"currentCmdInfo == "+currentCmdInfo.getCmd());
                            try {
                                // A send parameter that is not a byte array throws
                                // ClassCastException here and lands in the catch below. The first
                                // chunk goes out 100 ms later, and listenAndTimer is given
                                // MSG_TIME_OUT as its timeout message.
                                dataInfoQueue.addAll(splitPacketFor20Byte(currentCmdInfo));
                                handler.postDelayed(writeRunnable,100);
                                listenAndTimer(currentCmdInfo, MSG_TIME_OUT);
                            } catch (Exception e) {
                                // Clearing currentCmdInfo and sending MSG_FILL_DATA start the next
                                // queued command.
                                onFail(new InitiatedException().setDescription("error data"));
                                currentCmdInfo = null;
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_FILL_DATA);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Splits the byte payload into consecutive chunks of at most 20 bytes, each carrying the
     * command's retry count. Example: 45 bytes give chunks of 20, 20 and 5 bytes as index steps 0,
     * 20, 40, 45. Because the loop is do-while, an empty array still yields one empty chunk; a
     * null payload yields an empty queue.
     */
    protected Queue<DataInfo> splitPacketFor20Byte(CmdInfo cmdInfo) {
        int index = 0;
        Queue<DataInfo> dataInfos = new LinkedList<>();
        byte[] datas = (byte[]) cmdInfo.getSendParameter();
        if (datas != null) {
            //按每20byte大小分包
            byte[] sonBody;
            do {
                // restByte holds everything from index to the end; once it fits in 20 bytes it
                // becomes the last chunk and index reaches datas.length, ending the loop.
                byte[] restByte = new byte[datas.length - index];
                System.arraycopy(datas, index, restByte, 0, datas.length - index);

                if (restByte.length <= 20) {
                    sonBody = new byte[restByte.length];
                    //各个子包byte数组赋值
                    System.arraycopy(restByte, 0, sonBody, 0, restByte.length);
                    index += restByte.length;
                } else {
                    sonBody = new byte[20];
                    System.arraycopy(datas, index, sonBody, 0, 20);
                    index += 20;
                }

                DataInfo dataInfo = new DataInfo();
                dataInfo.setData(sonBody);
                dataInfo.setRetry(cmdInfo.getRetry());
                dataInfos.offer(dataInfo);
            } while (index < datas.length);
        }
        return dataInfos;
    }

    /**
     * Rejects a null command or null payload up front, but accepts an empty array. The command is
     * only queued here; sending begins from the handler.
     */
    public void write(CmdInfo cmdInfo) {
        if (cmdInfo == null || cmdInfo.getSendParameter() == null) {
            throw new IllegalArgumentException("Illegal CmdInfo!");
        }
        cmdQueue.add(cmdInfo);
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    /**
     * Peeks rather than removes, so the chunk stays at the head until onSuccess polls it. A null
     * characteristic or a false return from writeCharacteristic reports failure to the command's
     * callback but leaves the chunk and the command in place.
     */
    private void sendData() {
        if (!dataInfoQueue.isEmpty()) {
            dataInfo = dataInfoQueue.peek();
            dataInfo.checkModify();
            if (characteristic == null || !viseBluetooth.writeCharacteristic(bluetoothGatt, characteristic, dataInfo.getData(), gattKey)) {
                onFail(new OtherException("Write on null characteristic"));
            }
        }
    }

    @Override
    public void onSuccess(byte[] data, int status) {
        // A confirmation that comes after the timeout emptied the queue is ignored.
        if (dataInfoQueue.poll() == null) {
            return;
        }
        // More chunks: send the next one straight away. Last chunk: report success for the whole
        // command, cancel its timeout and start the next command.
        if (!dataInfoQueue.isEmpty()) {
            handler.post(writeRunnable);
        } else {
            if (currentCmdInfo != null) {
                if (currentCmdInfo.getBleTaskCallback() != null)
                currentCmdInfo.getBleTaskCallback().onSuccess(currentCmdInfo, status);
            }
            currentCmdInfo = null;
            handler.removeMessages(MSG_TIME_OUT);
            handler.sendEmptyMessage(MSG_FILL_DATA);
        }
        // Reached once for each confirmed chunk, not once per command.
        BluetoothDeviceManager.getInstance().onSuccess();
    }

    @Override
    public void onFailure(BleException bleException) {
        handler.removeMessages(MSG_TIME_OUT);
        // With retries left, the last sent chunk is resent as is, since it is still at the head of
        // the queue. Otherwise the command fails, its chunks are dropped and the next command
        // starts.
        if (dataInfo != null && dataInfo.getRetry() > 0) {
            handler.post(writeRunnable);
        } else {
            onFail(bleException);
            dataInfoQueue.clear();
            currentCmdInfo = null;
            handler.sendEmptyMessage(MSG_FILL_DATA);
        }
        BluetoothDeviceManager.getInstance().onFail();
    }

    /**
     * Delivers the exception, tagged with the current command, to that command's callback; with no
     * current command or no callback it does nothing.
     */
    private void onFail(BleException bleException) {
        if (currentCmdInfo != null) {
            if (currentCmdInfo.getBleTaskCallback() != null)
            currentCmdInfo.getBleTaskCallback().onFailure(bleException.setTag(currentCmdInfo));
        }
    }

    @Override
    public void release() {
        cleanTask();
    }

    @Override
    public void cleanTask() {
        // Clears the base pipe's task state first, then the chunks of the current command.
        super.cleanTask();
        dataInfoQueue.clear();
    }
}
