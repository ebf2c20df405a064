/*
 * Drives a device over named pipes: send maps request codes 0x42 to 0x44 to command flags, and
 * write assembles and, except for authentication, encodes each frame, then caches it and
 * reconnects or hands it to a pipe. Notified and indicated data arrive in onSuccess, are parsed,
 * answered automatically for authentication and run-data commands, broadcast to dataCallbacks and
 * matched against pending tasks. Pending tasks live in tasks: writeCallback arms a per-task
 * timeout once the write is acknowledged, and a reply or the timeout handler completes and removes
 * the task. Cached packets are flushed in init and failed in onInitFail.
 */
package com.calsalio.mcuota.manager;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.CmdPacket;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.pipe.NotifyIndicatePipe;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.ReadPipe;
import com.calsalio.bluetoothoperate.pipe.UuidPacket;
import com.calsalio.bluetoothoperate.pipe.WriteNoResponsePipe;
import com.calsalio.bluetoothoperate.pipe.WritePipe;
import com.calsalio.bluetoothoperate.utils.Encrypt;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class McuBluetoothDevice extends BaseBluetoothDevice implements IBleCallback<byte[]> {
    /**
     * Per-task timeout code; the message object is the CmdPacket itself, so one task's timeout can
     * be removed without touching the others.
     */
    private static final int MSG_TIME_OUT =1;
    /**
     * Passed to the write-without-response pipe registered only in fast mode.
     */
    private static final int DEFUALT_SUPERVISION_TIME =10;
    private boolean isFastModel = false;


    public final static String        KEY_DATA_OUT          = "dataOut";
    public final static String        KEY_DATA_INDICATE     = "dataIndicate";
    public final static String        KEY_DATA_NOTIFY       = "dataNotify";

    public final static String        KEY_WRITE_RESPONSE = "writeWithResponse";
    private ArrayList<IReceiveCallback<HetOpenPlatformCmdInfo>> dataCallbacks = new ArrayList<>();
    /**
     * Packets awaiting a device reply; copy-on-write so parseCmd, writeCallback and the timeout
     * handler can remove entries while others iterate.
     */
    private CopyOnWriteArrayList<CmdPacket>      tasks        = new CopyOnWriteArrayList<>();
    /**
     * Packets written while disconnected, sent from init or failed in cleanTask; readCache is
     * drained the same way.
     */
    private ArrayList<CmdPacket> writeCache = new ArrayList<>();
    private ArrayList<CmdPacket> readCache = new ArrayList<>();

    /**
     * All pipes share one service: writes go to ff01, notifications come from ff02 and, when
     * indicate is true, indications from ff03. In fast mode an extra write-without-response pipe
     * on ff01 is registered for upgrade data.
     */
    public McuBluetoothDevice(@NonNull String mac, boolean indicate, boolean isFastModel) {
        super(mac);
        this.parser = new HetOpenPlatformParser(null);
        this.isFastModel = isFastModel;
        if(isFastModel){
            registerPipe(KEY_DATA_OUT, new WriteNoResponsePipe(
                    new UuidPacket().setService("0000ff12-0000-1000-8000-00805f9b34fb")
                            .setCharacteristic("0000ff01-0000-1000-8000-00805f9b34fb"),DEFUALT_SUPERVISION_TIME));
        }
        registerPipe(KEY_WRITE_RESPONSE,new WritePipe(new UuidPacket()
                .setService("0000ff12-0000-1000-8000-00805f9b34fb")
                .setCharacteristic("0000ff01-0000-1000-8000-00805f9b34fb")));
        NotifyIndicatePipe notifyIndicatePipe=new NotifyIndicatePipe(new UuidPacket()
                .setService("0000ff12-0000-1000-8000-00805f9b34fb")
                .setCharacteristic("0000ff02-0000-1000-8000-00805f9b34fb")
                .setDescriptor("00002902-0000-1000-8000-00805f9b34fb"),false);
        // This device is the listener, so every notified payload reaches onSuccess(byte[], int).
        notifyIndicatePipe.registerListener(this);
        registerPipe(KEY_DATA_NOTIFY,notifyIndicatePipe);
        if(indicate) {
            NotifyIndicatePipe indicatePipe=new NotifyIndicatePipe(new UuidPacket()
                    .setService("0000ff12-0000-1000-8000-00805f9b34fb")
                    .setCharacteristic("0000ff03-0000-1000-8000-00805f9b34fb")
                    .setDescriptor("00002902-0000-1000-8000-00805f9b34fb"),true);
            indicatePipe.registerListener(this);
            registerPipe(KEY_DATA_INDICATE,indicatePipe);
        }
    }

    /**
     * Goes through the write-with-response pipe; write skips encoding for this command, so the
     * payload is sent unencoded.
     */
    private void auth(byte[] data){
        CmdInfo cmdInfo = new CmdInfo();
        cmdInfo.setSendParameter(data);
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP,devicePipes.get(KEY_WRITE_RESPONSE));
    }


    /**
     * Answers received run data; parseCmd passes a clone of the incoming info re-tagged with cmd
     * 0x41.
     */
    private void sureStatusData(CmdInfo info){
        write(info,CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP,devicePipes.get(KEY_WRITE_RESPONSE));
    }

    private void parseCmd(HetOpenPlatformCmdInfo cmdInfo){
        if(cmdInfo == null){
            return;
        }
        // Set before any clone is made, so every copy passed on carries the mac.
        cmdInfo.setMac(this.mac);
        byte[] data = (byte[]) cmdInfo.getReceivePacket();
        if(cmdInfo.getCmd() == ConvertUtil.bytesToIntHigh(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)){
            // Byte 6 of a payload longer than 7 bytes picks the branch: non-zero installs a keyed
            // cipher on the parser and answers with Encrypt.rc4ByMac(mac, key); zero or a short
            // payload answers with a null payload. An exception while building the key is printed
            // and no answer is sent.
            if(data.length > 7 && data[6] != 0x00){
                try {
                    byte[] key = Encrypt.getRawByString();
                    HetOpenPlatformEncrypt crypte = new HetOpenPlatformEncrypt();
                    crypte.setKey(key);

                    ((HetOpenPlatformParser)parser).setCrypt(crypte);

                    auth(Encrypt.rc4ByMac(mac,key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                auth(null);
            }
        }else if(cmdInfo.getCmd() == ConvertUtil.bytesToIntHigh(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_DEV)){
            // Cloned so the 0x41 re-tag does not change cmdInfo, which is still delivered to
            // receivers below.
            sureStatusData(cmdInfo.clone().setCmd(0x41));
        }

        //将结果返回给上层调用者.
        for (IReceiveCallback<HetOpenPlatformCmdInfo> dataCallback : dataCallbacks) {
            // Each receiver gets its own clone, always with status 0.
            dataCallback.onReceive(cmdInfo.clone(), 0);
        }

        try {
            for (CmdPacket cmdPacket : tasks) {
                Logc.i("aaron:-list-" + cmdPacket.getCmdInfo().getCmd());
                // A reply matches when its code is exactly 0xA000 above the request code, e.g.
                // request 0x1042 is completed by reply 0xB042. The timeout is removed before
                // onSuccess so the task cannot also fail later; every matching task is completed,
                // not just the first.
                if (cmdInfo.getCmd() - cmdPacket.getCmdInfo().getCmd() == 0xA000) {
                    CmdInfo callBackCmdInfo = cmdInfo.clone();
                    if (cmdPacket.getMessage() != null) {
                        handlerOpenPlatform.removeMessages(MSG_TIME_OUT, cmdPacket.getMessage().obj);
                    }
                    cmdPacket.getBleTaskCallback().onSuccess(callBackCmdInfo, callBackCmdInfo.getCmd());
                    Logc.i("aaron:remove" + callBackCmdInfo.getCmd());
                    tasks.remove(cmdPacket);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(byte[] data, int status) {
        try {
            // A parse error or a result of another command-info type is logged and the data
            // dropped.
            HetOpenPlatformCmdInfo hetCmdInfo = (HetOpenPlatformCmdInfo) parser.parse(data);
            parseCmd(hetCmdInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Logc.e("can't convert to CmdInfo");
        }

    }

    @Override public void read(CmdInfo cmdInfo) {

    }

    /**
     * The packet keeps the caller's callback while cmdInfo is given writeCallback, so the pipe
     * reports to writeCallback, which arms the timeout and leaves the final result to parseCmd or
     * the timeout handler.
     */
    private void write(CmdInfo cmdInfo, byte[] command, Pipe pipe){
        byte[] src = (byte[]) cmdInfo.getSendParameter();
        byte[] sendData = new HetCmdAssemble.Builder().setCommandFlag(command).setData(src).assembleCommand();

        CmdPacket cmdPacket = new CmdPacket();
        // A limit of 0 means the default 5000; the value is later used directly as a Handler delay
        // in milliseconds.
        if(cmdInfo.getLimitTime() == 0){
            cmdPacket.setLimitTime(5000);
        }else{
            cmdPacket.setLimitTime(cmdInfo.getLimitTime());
        }

        cmdPacket.setBleTaskCallback(cmdInfo.getBleTaskCallback());
        cmdPacket.setCmdInfo(cmdInfo);
        cmdPacket.setPipe(pipe);

        cmdInfo.setBleTaskCallback(writeCallback);
        // From here cmdInfo is changed in place: cmd becomes the flag as an int and the parameter
        // the assembled frame, the values writeCallback and parseCmd compare against.
        cmdInfo.setCmd(ConvertUtil.bytesToIntHigh(command));
        cmdInfo.setSendParameter(sendData);
        // Authentication frames go out unencoded; every other frame passes through the parser's
        // encode, which uses any cipher installed in parseCmd.
        if(!Arrays.equals(command,CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)){
            ((HetOpenPlatformParser)parser).encode(cmdInfo);

        }
        // 未连接时先缓存，重连后再发送
        if(!isConnected()){
            writeCache.add(cmdPacket);
            // The cached packet is sent from init once the connection is rebuilt.
            reConnect();
        }else {
            write(cmdPacket);
        }
    }

    /**
     * Takes the looper of the thread that constructs the device, so construction on a thread
     * without a looper fails and timeouts fire on that thread.
     */
    private Handler handlerOpenPlatform                     = new Handler(Looper.myLooper()){
        @Override public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_OUT) {
                CmdPacket cmdPacket = (CmdPacket) msg.obj;
                // The caller fails with a TimeoutException tagged with the packet's command info,
                // and the task is dropped.
                cmdPacket.getBleTaskCallback().onFailure(new TimeoutException().setTag(cmdPacket.getCmdInfo()));
                tasks.remove(cmdPacket);
            }
        }
    };

    private IBleCallback<CmdInfo> writeCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo cmdInfo, int status) {
            byte[] cmdFlag = new byte[2];
            byte[] cmdByte = (byte[]) cmdInfo.getSendParameter();
            // The command flag sits in bytes 4 and 5 of the sent frame; frames shorter than 7
            // bytes are ignored.
            if (cmdByte.length < 7) {return;}
            System.arraycopy(cmdByte, 4, cmdFlag, 0, 2);
            // An acknowledged authentication write marks the device ready.
            if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)) {
                onReady();
            }

            int commandFlag = ConvertUtil.bytesToIntHigh(cmdFlag);

            // Starts a timer of limitTime ms for each pending task with the same command code; a
            // matching reply in parseCmd removes it.
            for (CmdPacket cmdPacket : tasks) {
                if (cmdPacket.getLimitTime() < 0) {
                    return;
                }
                if (cmdPacket.getCmdInfo().getCmd() == commandFlag) {
                    //需要注意 超时时间单位
                    Message message = new Message();
                    message.what = MSG_TIME_OUT;
                    message.obj = cmdPacket;
                    cmdPacket.setMessage(message);
                    handlerOpenPlatform.sendMessageDelayed(message, cmdPacket.getLimitTime());
                }

            }
        }

        @Override
        public void onFailure(BleException exception) {
            // The exception's tag must be a CmdInfo; only the first pending task with that command
            // code is failed and removed.
            int cmd = ((CmdInfo) exception.getTag()).getCmd();
            for (CmdPacket cmdPacket : tasks) {
                if (cmdPacket.getCmdInfo().getCmd() == cmd) {
                    cmdPacket.getBleTaskCallback().onFailure(exception);
                    tasks.remove(cmdPacket);
                    return;
                }
            }
        }
    };


    /**
     * Only packets with a caller callback and a positive limit enter tasks, so other writes never
     * time out. The task is added before the write so an early acknowledgement can find it.
     */
    private void write(CmdPacket cmdPacket){
        WritePipe writePipe = (WritePipe) cmdPacket.getPipe();
        if(writePipe == null){
            throw new NullPointerException("write pipe can't be null!");
        }else{
            if(cmdPacket.getBleTaskCallback() != null && cmdPacket.getLimitTime() > 0){
                tasks.add(cmdPacket);
            }
            writePipe.write(cmdPacket.getCmdInfo());
        }
    }

    private void read(CmdPacket cmdPacket){
        ReadPipe readPipe = (ReadPipe) cmdPacket.getPipe();
        if(readPipe != null){
            readPipe.read(cmdPacket.getCmdInfo());
        }
    }

    @Override protected void init(BluetoothGatt gatt) {
        // Cached packets are sent in the order they were cached, and only when the base class's
        // pipeCacheQueue is empty; the base class then finishes initialization.
        if(pipeCacheQueue.isEmpty()) {
            Iterator<CmdPacket> writeIterator = writeCache.iterator();
            while (writeIterator.hasNext()) {
                CmdPacket cmdPacket = writeIterator.next();
                write(cmdPacket);
                writeIterator.remove();
            }
            Iterator<CmdPacket> readIterator = readCache.iterator();
            while (readIterator.hasNext()) {
                CmdPacket cmdPacket = readIterator.next();
                read(cmdPacket);
                readIterator.remove();
            }
        }
        super.init(gatt);
    }

    @Override public void onFailure(BleException exception) {

    }

    @Override public void onInitFail(String message) {
        // After the base class handles the failure, every pipe's tasks are cleared and each cached
        // packet with a callback fails with an InitiatedException.
        super.onInitFail(message);
        cleanTask();
    }

    private void cleanTask(){
        for (Pipe pipe : pipeQueue) {
            pipe.cleanTask();
        }
        Iterator<CmdPacket> writeIterator = writeCache.iterator();
        while (writeIterator.hasNext()) {
            CmdPacket cmdPacket = writeIterator.next();
            IBleCallback bleTaskCallback=cmdPacket.getBleTaskCallback();
            if (bleTaskCallback != null) {
                bleTaskCallback.onFailure(new InitiatedException().setTag(cmdPacket.getCmdInfo()));
            }
            writeIterator.remove();
        }
        Iterator<CmdPacket> readIterator = readCache.iterator();
        while (readIterator.hasNext()) {
            CmdPacket cmdPacket = readIterator.next();
            if (cmdPacket.getBleTaskCallback() != null) {
                cmdPacket.getBleTaskCallback().onFailure(new InitiatedException().setTag(cmdPacket.getCmdInfo()));
            }
            readIterator.remove();
        }
    }


    @Override public void send(CmdInfo cmd) {
        // Any code other than 0x42, 0x43 or 0x44 is ignored. Only 0x44 in fast mode uses the
        // write-without-response pipe.
        switch (cmd.getCmd()) {
            case 0x42:
                write(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_APP,devicePipes.get(KEY_WRITE_RESPONSE));
                break;
            case 0x43:
                write(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_APP,devicePipes.get(KEY_WRITE_RESPONSE));
                break;
            case 0x44:
                if(isFastModel) {
                    write(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP,devicePipes.get(KEY_DATA_OUT));
                }else{
                    write(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP,devicePipes.get(KEY_WRITE_RESPONSE));
                }
                break;
        }
    }



    /**
     * A separate single-thread executor per device instance, created with the object; this class
     * does not submit work to it itself.
     */
    private ExecutorService executorService=Executors.newSingleThreadExecutor();
    public ExecutorService getExecutorService() {
        return executorService;
    }


}
