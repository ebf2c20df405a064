/*
 * Drives one BLE device that speaks a framed command protocol over a custom service, and also
 * reads device-info and battery characteristics. Service discovery registers named pipes. send and
 * read turn integer command codes into frames built by HetCmdAssemble, encrypted by the parser
 * once authentication sets a cipher, and written through the data-out pipe. Replies arrive on the
 * indicate pipe and go through parseCmd to the auth handshake, data callbacks, subscribers, the
 * history proxy and pending tasks. Writes that expect a reply wait in tasks with a timeout started
 * on write success. Work requested while disconnected waits in caches that init flushes and
 * onInitFail fails.
 */
package com.calsalio.bluetoothoperate.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.CmdPacket;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.pipe.NotifyIndicatePipe;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.ReadPipe;
import com.calsalio.bluetoothoperate.pipe.UuidPacket;
import com.calsalio.bluetoothoperate.pipe.WritePipe;
import com.calsalio.bluetoothoperate.proxy.HetHistoryProxy;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.bluetoothoperate.utils.Encrypt;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

public class HetOpenPlatformBluetoothDevice extends BaseBluetoothDevice implements IBleCallback<byte[]> {

    /**
     * Keys into devicePipes; each is registered during service discovery and looked up again when
     * a command is written or a value read.
     */
    public static final String KEY_DATA_OUT = "dataOut";
    public static final String KEY_DATA_INDICATE = "dataIndicate";

    public static final String KEY_BATTERY = "battery";
    public static final String KEY_DATA_NOTIFY = "dataNotify";
    public static final String KEY_POWER_NOTIFY = "powerNotify";

    public static final String KEY_SYSTEM_ID = "systemId";
    public static final String KEY_MODEL_NUMBER = "modelNumber";
    public static final String KEY_SERIAL_NUMBER = "serialNumber";
    public static final String KEY_FIRMWARE_REVISION = "firmwareRevision";
    public static final String KEY_HARDWARE_REVISION = "hardwareRevision";
    public static final String KEY_SOFTWARE_REVISION = "softwareRevision";
    public static final String KEY_MANUFACTURE_NAME = "manufactureName";
    public static final String KEY_CERTIFICATION = "certification";
    public static final String KEY_PNP_ID = "pnpId";

    /**
     * Listeners added through addDataCallback; parseCmd gives each one its own clone of every
     * parsed reply.
     */
    private ArrayList<IReceiveCallback<HetOpenPlatformCmdInfo>> dataCallbacks = new ArrayList<>();
    /**
     * Packets waiting for a device reply. parseCmd, the timeout handler and writeCallback iterate
     * it while removing entries, which the copy-on-write list allows because each loop walks a
     * snapshot.
     */
    private CopyOnWriteArrayList<CmdPacket> tasks = new CopyOnWriteArrayList<>();
    /**
     * Packets written while the device was disconnected; init replays them, and cleanTask fails
     * them when initialisation fails.
     */
    private ArrayList<CmdPacket> writeCache = new ArrayList<>();
    private ArrayList<CmdPacket> readCache = new ArrayList<>();

    /**
     * Current history fetch, if any; while it is set, parseCmd forwards replies to it and
     * write(CmdPacket) pauses it before other writes.
     */
    private HetHistoryProxy historyDataProxy;

    public HetOpenPlatformBluetoothDevice(@NonNull String mac) {
        super(mac);
        // The parser starts with no cipher; parseCmd installs one only if the device's auth
        // message asks for encryption.
        parser = new HetOpenPlatformParser(null);
    }

    @Override
    protected void getAvailableServices(BluetoothGatt gatt) {
        List<BluetoothGattService> services = gatt.getServices();
        if (services == null) return;

        for (int i = 0, length = services.size(); i < length; i++) {
            BluetoothGattService service = services.get(i);
            String uuidService = service.getUuid().toString();
            // Reduces a full UUID string to the four hex digits at index 4 to 8, so
            // "0000ff12-0000-1000-8000-00805f9b34fb" becomes "ff12"; strings shorter than 32
            // characters are matched whole.
            uuidService = uuidService != null && uuidService.length() >= 32 ?
                    uuidService.substring(4, 8).toLowerCase() : uuidService;
            switch (uuidService) {
                case "ff12":
                    getAvailableCharacteristicSerialData(service);
                    break;
                case "180a":
                    getAvailableCharacteristicDeviceInfo(service);
                    break;
                case "180f":
                    getAvailableCharacteristicBattery(service);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registers a read pipe under the matching device-info key for each characteristic whose short
     * id the switch knows; other characteristics are skipped.
     */
    private void getAvailableCharacteristicDeviceInfo(BluetoothGattService service) {
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        if (characteristics == null) {
            return;
        }
        String serviceUuid = service.getUuid().toString();
        for (int i = 0, length = characteristics.size(); i < length; i++) {
            BluetoothGattCharacteristic characteristic = characteristics.get(i);
            String uuidChar = characteristic.getUuid().toString();
            String uuidShort = (uuidChar != null && uuidChar.length() >= 32)
                    ? uuidChar.substring(4, 8).toLowerCase() : uuidChar;
            switch (uuidShort) {
                case "2a23":
                    registerPipe(KEY_SYSTEM_ID, new ReadPipe(new UuidPacket().setService(serviceUuid)
                            .setCharacteristic(uuidChar)));
                    break;
                case "2a24":
                    registerPipe(KEY_MODEL_NUMBER, new ReadPipe(new UuidPacket().setService(serviceUuid)
                            .setCharacteristic(uuidChar)));
                    break;
                case "2a25":
                    registerPipe(KEY_SERIAL_NUMBER, new ReadPipe(new UuidPacket().setService(serviceUuid)
                            .setCharacteristic(uuidChar)));
                    break;
                case "2a26":
                    registerPipe(KEY_FIRMWARE_REVISION,
                            new ReadPipe(new UuidPacket().setService(serviceUuid)
                                    .setCharacteristic(uuidChar)));
                    break;
                case "2a27":
                    registerPipe(KEY_HARDWARE_REVISION,
                            new ReadPipe(new UuidPacket().setService(serviceUuid)
                                    .setCharacteristic(uuidChar)));
                    break;
                case "2a28":
                    registerPipe(KEY_SOFTWARE_REVISION,
                            new ReadPipe(new UuidPacket().setService(serviceUuid)
                                    .setCharacteristic(uuidChar)));
                    break;
                case "2a29":
                    registerPipe(KEY_MANUFACTURE_NAME,
                            new ReadPipe(new UuidPacket().setService(serviceUuid)
                                    .setCharacteristic(uuidChar)));
                    break;
                case "2a2a":
                    registerPipe(KEY_CERTIFICATION,
                            new ReadPipe(new UuidPacket().setService(serviceUuid)
                                    .setCharacteristic(uuidChar)));
                    break;
                case "2a50":
                    registerPipe(KEY_PNP_ID, new ReadPipe(new UuidPacket().setService(serviceUuid)
                            .setCharacteristic(uuidChar)));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The 2a19 characteristic gets two pipes: a read pipe for requested reads and a notify pipe
     * whose values go to powerCallback.
     */
    private void getAvailableCharacteristicBattery(BluetoothGattService service) {
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        if (characteristics == null) {
            return;
        }
        String serviceUuid = service.getUuid().toString();
        for (int i = 0, length = characteristics.size(); i < length; i++) {
            BluetoothGattCharacteristic characteristic = characteristics.get(i);
            String uuidChar = characteristic.getUuid().toString();
            String uuidShort = uuidChar != null && uuidChar.length() >= 32 ?
                    uuidChar.substring(4, 8).toLowerCase() : uuidChar;
            switch (uuidShort) {
                case "2a19":
                    registerPipe(KEY_BATTERY, new ReadPipe(new UuidPacket().setService(serviceUuid)
                            .setCharacteristic(uuidChar)));

                    //选择性注册监听
                    NotifyIndicatePipe notifyIndicatePipe =
                            new NotifyIndicatePipe(new UuidPacket().setService(serviceUuid)
                                    .setCharacteristic(uuidChar)
                                    .setDescriptor("00002902-0000-1000-8000-00805f9b34fb"), false);
                    // Values notified on this pipe go to powerCallback, which passes them to
                    // subscribers as command 1011.
                    notifyIndicatePipe.registerListener(powerCallback);
                    registerPipe(KEY_POWER_NOTIFY, notifyIndicatePipe);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the custom service's characteristics: ff01 becomes the pipe every command is written
     * to, ff02 a notify pipe with no listener set here, and ff03 an indicate pipe whose data feeds
     * onSuccess and then parseCmd.
     */
    private void getAvailableCharacteristicSerialData(BluetoothGattService service) {
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        if (characteristics == null) {
            return;
        }
        String serviceUuid = service.getUuid().toString();
        for (int i = 0, length = characteristics.size(); i < length; i++) {
            BluetoothGattCharacteristic characteristic = characteristics.get(i);
            String uuidChar = characteristic.getUuid().toString();
            String uuidShort = uuidChar != null && uuidChar.length() >= 32 ?
                    uuidChar.substring(4, 8).toLowerCase() : uuidChar;
            switch (uuidShort) {
                case "ff01":
                    registerPipe(KEY_DATA_OUT, new WritePipe(new UuidPacket().setService(serviceUuid)
                            .setCharacteristic(uuidChar)));
                    break;
                case "ff02":
                    registerPipe(KEY_DATA_NOTIFY,
                            new NotifyIndicatePipe(new UuidPacket().setService(serviceUuid)
                                    .setCharacteristic(uuidChar)
                                    .setDescriptor("00002902-0000-1000-8000-00805f9b34fb"), false));
                    break;
                case "ff03":
                    NotifyIndicatePipe pipe = new NotifyIndicatePipe(new UuidPacket()
                            .setService(serviceUuid).setCharacteristic(uuidChar)
                            .setDescriptor("00002902-0000-1000-8000-00805f9b34fb"), true);
                    //用于得到返回数据
                    pipe.registerListener(this);
                    registerPipe(KEY_DATA_INDICATE, pipe);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void send(CmdInfo cmdInfo) {
        // Routes the caller's command code to a frame builder; unknown codes are dropped silently,
        // with no callback.
        switch (cmdInfo.getCmd()) {
            case 49:
                // Code 49 does something only when the receive packet is an IHetHistoryListener;
                // otherwise nothing is sent.
                if (cmdInfo.getReceivePacket() instanceof IHetHistoryListener) {
                    getHistoryData(BluetoothDeviceManager.getInstance().getContext(), (IHetHistoryListener) cmdInfo.getReceivePacket());
                }
                break;
            case 53:
                cleanHistoryData(cmdInfo);
                break;
            case 50:
                bind(cmdInfo);
                break;
            case 55:
                getRealData(cmdInfo);
                break;
            case 34:
                getDeviceTime(cmdInfo);
                break;
            case 35:
                setDeviceTime(cmdInfo);
                break;
            case 64:
                sendConfigData(cmdInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void read(CmdInfo cmdInfo) {
        // Maps read codes 1011 to 1020 to the pipe keys of the device-info and battery
        // characteristics; other codes are ignored.
        switch (cmdInfo.getCmd()) {
            case 1011:
                cmdInfo.setCmd(1011);
                getBatteryLevel(cmdInfo);
                break;
            case 1012:
                cmdInfo.setCmd(1012);
                getSystemId(cmdInfo);
                break;
            case 1013:
                cmdInfo.setCmd(1013);
                getModelNumber(cmdInfo);
                break;
            case 1014:
                cmdInfo.setCmd(1014);
                getSerialNumber(cmdInfo);
                break;
            case 1015:
                cmdInfo.setCmd(1015);
                getFirmwareRevision(cmdInfo);
                break;
            case 1016:
                cmdInfo.setCmd(1016);
                getHardwareRevision(cmdInfo);
                break;
            case 1017:
                cmdInfo.setCmd(1017);
                getSoftwareRevision(cmdInfo);
                break;
            case 1018:
                cmdInfo.setCmd(1018);
                getManufactureName(cmdInfo);
                break;
            case 1019:
                cmdInfo.setCmd(1019);
                getCertification(cmdInfo);
                break;
            case 1020:
                cmdInfo.setCmd(1020);
                getPnpId(cmdInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Each getter below reads one registered characteristic; the result comes back through the
     * CmdInfo's own task callback.
     */
    public void getBatteryLevel(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_BATTERY);
    }

    public void getSystemId(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_SYSTEM_ID);
    }

    public void getModelNumber(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_MODEL_NUMBER);
    }

    public void getSerialNumber(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_SERIAL_NUMBER);
    }

    public void getFirmwareRevision(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_FIRMWARE_REVISION);
    }

    public void getHardwareRevision(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_HARDWARE_REVISION);
    }

    public void getSoftwareRevision(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_SOFTWARE_REVISION);
    }

    public void getManufactureName(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_MANUFACTURE_NAME);
    }

    public void getCertification(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_CERTIFICATION);
    }

    public void getPnpId(CmdInfo cmdInfo) {
        read(cmdInfo, KEY_PNP_ID);
    }


    /**
     * Starts a history fetch with a new HetHistoryProxy bound to this device and the listener; a
     * null context only logs an error.
     */
    public void getHistoryData(Context context, IHetHistoryListener listener) {
        if (context == null) {
            Logc.e("this context  must not be null!");
            return;
        }
        HetHistoryProxy proxy = new HetHistoryProxy(context, this, listener);
        proxy.start();
    }

    /**
     * 获取历史数据的流程，前置步骤，得到总条数，再获取
     *
     * @param writeCallback
     */
    public void getHistoryDataCount(IBleCallback<CmdInfo> writeCallback) {
        // Unlike the commands that go through write(CmdInfo, byte[]), this writes straight to the
        // pipe: nothing is added to tasks, no timeout is armed, the command is not cached while
        // disconnected, and the caller's callback is only told about the write itself.
        if (writeCallback == null) {
            Logc.e("this sendCallback is null!");
            return;
        }
        WritePipe writePipe = (WritePipe) devicePipes.get(KEY_DATA_OUT);
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_APP;
        byte[] sendData = new byte[0];
        byte[] encryptData = new HetCmdAssemble.Builder().setCommandFlag(cmdFlag).setData(sendData).assembleCommand();

        CmdInfo cmdInfo = new HetOpenPlatformCmdInfo();
        cmdInfo.setBleTaskCallback(writeCallback);
        cmdInfo.setSendParameter(encryptData);
        ((HetOpenPlatformParser) parser).encode(cmdInfo);
        printWriteData(cmdInfo, cmdFlag);
        writePipe.write(cmdInfo);
    }

    /**
     * 开始获取历史数据
     *
     * @param writeCallback
     * @param data
     */
    public void getHistoryData(IBleCallback<CmdInfo> writeCallback, byte[] data) {
        if (writeCallback == null) {
            Logc.e("this writeCallback is null!");
            return;
        }
        // Same direct path as getHistoryDataCount, but the caller's bytes go in as the payload.
        WritePipe writePipe = (WritePipe) devicePipes.get(KEY_DATA_OUT);
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP;
        byte[] sendData = data;
        byte[] encryptData = new HetCmdAssemble.Builder().setCommandFlag(cmdFlag).setData(sendData).assembleCommand();

        CmdInfo cmdInfo = new HetOpenPlatformCmdInfo();
        cmdInfo.setBleTaskCallback(writeCallback);
        cmdInfo.setSendParameter(encryptData);
        ((HetOpenPlatformParser) parser).encode(cmdInfo);
        printWriteData(cmdInfo, cmdFlag);
        writePipe.write(cmdInfo);
    }

    /**
     * 确认处理过的数据
     *
     * @param writeCallback
     * @param data
     */
    public void sureHistoryData(IBleCallback<CmdInfo> writeCallback, byte[] data) {
        if (writeCallback == null) {
            Logc.e("this writeCallback is null!");
            return;
        }
        // Same direct path, carrying the caller's bytes with the confirm-history flag.
        WritePipe writePipe = (WritePipe) devicePipes.get(KEY_DATA_OUT);
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_SURE_HISTORY_DATA_APP;
        byte[] sendData = data;
        byte[] encryptData = new HetCmdAssemble.Builder().setCommandFlag(cmdFlag).setData(sendData).assembleCommand();

        CmdInfo cmdInfo = new HetOpenPlatformCmdInfo();
        cmdInfo.setBleTaskCallback(writeCallback);
        cmdInfo.setSendParameter(encryptData);
        ((HetOpenPlatformParser) parser).encode(cmdInfo);
        printWriteData(cmdInfo, cmdFlag);
        writePipe.write(cmdInfo);
    }

    /**
     * 清空历史数据
     */
    public void cleanHistoryData(CmdInfo cmdInfo) {
        // Like the builders below, relies on write(CmdInfo, byte[]) for framing, encryption,
        // timeout and caching; any payload comes from the CmdInfo's send parameter.
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_CLEAR_HISTORY_DATA_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * 绑定设备
     *
     * @param cmdInfo
     */
    public void bind(CmdInfo cmdInfo) {
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_BIND_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * 获取设备上的时间
     *
     * @param cmdInfo
     */
    public void getDeviceTime(CmdInfo cmdInfo) {
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_GET_TIME_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * Returns the local zone's UTC offset at the calendar's instant in whole hours, truncated by
     * integer division: 28800000 ms gives 8, and 19800000 ms gives 5. Any exception leaves 0.
     */
    private byte getGmtTimeZone(GregorianCalendar cal) {
        byte h = 0;
        try {
            h = (byte) (cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 3600000);
        } catch (Exception e) {
            Logc.e(e.getMessage());
        }
        return h;
    }

    /**
     * 设置标准时间GMT
     *
     * @param cmdInfo
     */
    public void setGmtTime(CmdInfo cmdInfo) {
        // The payload is nine bytes: a flag (0 here for GMT), the year minus 2000, month 1 to 12,
        // day, hour, minute, second, weekday and the offset in hours.
        GregorianCalendar cal = new GregorianCalendar();

        // The offset is taken before the zone is switched, so it still reflects the phone's local
        // zone.
        byte h = getGmtTimeZone(cal);

        // Changing the zone makes the later field reads return GMT values for the same instant.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        byte y = (byte) (cal.get(Calendar.YEAR) - 2000);
        byte m = (byte) (cal.get(Calendar.MONTH) + 1);
        byte d = (byte) cal.get(Calendar.DATE);
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte min = (byte) cal.get(Calendar.MINUTE);
        byte sec = (byte) cal.get(Calendar.SECOND);
        // Calendar numbers Sunday as 1 and Saturday as 7; subtracting 1 and then mapping 0 to 7
        // gives Monday 1 through Sunday 7.
        byte day = (byte) ((byte) cal.get(Calendar.DAY_OF_WEEK) - 1);

        if (day == 0)
            day = 7;

        byte[] data = new byte[]{(byte) 0x0, y, m, d, hour, min, sec, day, h};
        cmdInfo.setSendParameter(data);
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * 设置设备时间,需要区分时间制,地区时间
     *
     * @param cmdInfo
     */
    public void setDeviceTime(CmdInfo cmdInfo) {
        // The send parameter selects the mode: a single byte 1 sends local time, a single byte 0
        // sends GMT, and any other single byte sends nothing. A longer array is sent as it stands.
        // A null or non-byte[] parameter throws, and the catch swallows it.
        try {
            byte[] param = (byte[]) cmdInfo.getSendParameter();
            if (param.length == 1) {
                if (param[0] == 1) {
                    setLocalTime(cmdInfo);
                } else if (param[0] == 0) {
                    setGmtTime(cmdInfo);
                }
            } else {
                byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP;
                write(cmdInfo, cmdFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as setGmtTime, but the flag is 1 and the fields are local time.
     */
    public void setLocalTime(CmdInfo cmdInfo) {
        GregorianCalendar cal = new GregorianCalendar();

        byte h = getGmtTimeZone(cal);


        byte y = (byte) (cal.get(Calendar.YEAR) - 2000);
        byte m = (byte) (cal.get(Calendar.MONTH) + 1);
        byte d = (byte) cal.get(Calendar.DATE);
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte min = (byte) cal.get(Calendar.MINUTE);
        byte sec = (byte) cal.get(Calendar.SECOND);
        byte day = (byte) ((byte) cal.get(Calendar.DAY_OF_WEEK) - 1);

        if (day == 0)
            day = 7;

        byte[] data = new byte[]{(byte) 1, y, m, d, hour, min, sec, day, h};
        cmdInfo.setSendParameter(data);
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * 获取实时数据指令
     *
     * @param cmdInfo
     */
    public void getRealData(CmdInfo cmdInfo) {
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * 写入配置数据
     *
     * @param cmdInfo
     */
    public void sendConfigData(CmdInfo cmdInfo) {
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_CONFIG_DATA_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * 确认状态数据
     */
    private void sureStatusData(CmdInfo cmdInfo) {
        // Sent by parseCmd when the device reports run data; once this write succeeds,
        // writeCallback resumes the paused history fetch.
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * Sends the auth frame with a new CmdInfo that has no callback, so write() does not track it
     * as a task. write() also leaves this frame unencrypted.
     */
    private void auth(byte[] data) {
        CmdInfo cmdInfo = new CmdInfo();
        cmdInfo.setSendParameter(data);
        byte[] cmdFlag = CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP;
        write(cmdInfo, cmdFlag);
    }

    /**
     * Handles one parsed reply in a fixed order: record the mac, hook it, answer auth or run-data
     * messages, notify data callbacks, push to subscribers, feed the history proxy, and finally
     * complete any pending task.
     */
    private void parseCmd(HetOpenPlatformCmdInfo cmdInfo) {
        if (cmdInfo == null) return;
        cmdInfo.setMac(mac);
        byte[] data = (byte[]) cmdInfo.getReceivePacket();

        // The hook gets a clone, so whatever it does to the array cannot change the data
        // dispatched below.
        printReceivedData(data.clone());

        if (cmdInfo.getCmd() == ConvertUtil.bytesToIntHigh(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)) {
            // An auth message longer than 7 bytes with a non-zero byte at index 6 turns on
            // encryption. Any other auth message gets an unencrypted reply with no payload.
            if (data.length > 7) {
                //说明可以使用加密数据
                if (data[6] != 0) {
                    try {
                        // The parser's cipher is set before auth is sent, so every later non-auth
                        // frame is encrypted with this key. If key creation throws, the exception
                        // is printed and no auth reply is sent.
                        byte[] key = Encrypt.getRawByString();
                        HetOpenPlatformEncrypt hetOpenPlatformEncrypt = new HetOpenPlatformEncrypt();
                        hetOpenPlatformEncrypt.setKey(key);
                        ((HetOpenPlatformParser) parser).setCrypt(hetOpenPlatformEncrypt);
                        byte[] cipherText = Encrypt.rc4ByMac(mac, key);
                        auth(cipherText);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    auth(null);
                }
            } else {
                auth(null);
            }
        } else if (cmdInfo.getCmd() == ConvertUtil.bytesToIntHigh(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_DEV)) {
            //说明蓝牙设备端已准备就绪
            sureStatusData(cmdInfo.clone().setCmd(65));
        }
        // Each callback gets its own clone, so changes one listener makes are not seen by the
        // next.
        for (IReceiveCallback<HetOpenPlatformCmdInfo> cb : dataCallbacks) {
            HetOpenPlatformCmdInfo info = cmdInfo.clone();
            cb.onReceive(info, 0);
        }
        //用于自定义push
        pushCustomer(cmdInfo);

        //用于尝试获取history数据
        if (historyDataProxy != null && tasks.isEmpty()) {
            // The proxy only sees replies while no task is waiting, so answers meant for pending
            // commands are kept from the history fetch.
            HetOpenPlatformCmdInfo info = cmdInfo.clone();
            historyDataProxy.onReceive(info, 0);
        }
        // 用于命令的回调
        Logc.i("aaron:size" + tasks.size() + "----");
        Logc.i("aaron:-tag-" + cmdInfo.getCmd());
        try {
            for (CmdPacket cmdPacket : tasks) {
                Logc.i("aaron:-list-" + cmdPacket.getCmdInfo().getCmd());
                // 设备回复的指令号比发出的指令号大 0xA000
                if (cmdInfo.getCmd() - cmdPacket.getCmdInfo().getCmd() == 0xA000) {
                    CmdInfo inCmdInfo = cmdInfo.clone();
                    // Cancels the timeout armed by writeCallback, matched by the packet stored as
                    // the message object, so the task cannot also fail with TimeoutException.
                    handlerOpenPlatform.removeMessages(MSG_TIME_OUT, cmdPacket.getMessage().obj);
                    // The success callback runs on the handler's thread rather than inside this
                    // loop.
                    handlerOpenPlatform.post(new Runnable() {
                        @Override
                        public void run() {
                            cmdPacket.getBleTaskCallback().onSuccess(inCmdInfo, inCmdInfo.getCmd());
                        }
                    });
                    Logc.i("aaron:remove" + inCmdInfo.getCmd());
                    // Removing the task keeps a later reply with the same code from completing it
                    // twice. Any exception in this loop is printed and swallowed.
                    tasks.remove(cmdPacket);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes history only when no task is waiting and the proxy is not already talking to the
     * device.
     */
    private void resumeHistory() {
        if (historyDataProxy != null && tasks.isEmpty()) {
            if (!historyDataProxy.isOperatingDevice()) {
                historyDataProxy.resume();
                Logc.i("aaron:history resume");
            }
        }
    }

    @Override
    public void onSuccess(byte[] data, int status) {
        try {
            // Every indication from the ff03 pipe comes through here. A parse error or a result
            // that is not a HetOpenPlatformCmdInfo is caught and logged, and the data is dropped.
            parseCmd((HetOpenPlatformCmdInfo) parser.parse(data));
        } catch (Exception e) {
            e.printStackTrace();
            Logc.e("can't convert to CmdInfo");
        }
    }

    @Override
    public void onFailure(BleException exception) {
        Logc.e("onFailure:" + exception.getDescription());
    }

    /**
     * Null and duplicate callbacks are ignored. The raw parameter type allows callbacks of any
     * generic type to be stored.
     */
    public void addDataCallback(IReceiveCallback callback) {
        if (callback == null) return;
        if (!dataCallbacks.contains(callback)) {
            dataCallbacks.add(callback);
        }
    }

    @Override
    protected void init(BluetoothGatt gatt) {
        // Cached work is replayed only when pipeCacheQueue is empty, writes before reads. Each
        // entry is removed through its iterator as it is sent, so it is not sent again on a later
        // init.
        if (pipeCacheQueue.isEmpty()) {
            for (Iterator<CmdPacket> it = writeCache.iterator(); it.hasNext(); ) {
                write(it.next());
                it.remove();
            }
            for (Iterator<CmdPacket> it = readCache.iterator(); it.hasNext(); ) {
                read(it.next());
                it.remove();
            }
        }
        // The base init runs only after the cached work has been handed to the pipes.
        super.init(gatt);
    }

    @Override
    public void onInitFail(String errorMessage) {
        super.onInitFail(errorMessage);
        // Pending work is failed here, after the base class has handled the failure.
        cleanTask();
    }

    /**
     * 初始化失败时清空任务
     */
    private void cleanTask() {
        // Clears the work queued in every pipe, then fails each cached write and read with an
        // InitiatedException tagged with its CmdInfo; cached entries without a callback are simply
        // dropped.
        for (Pipe pipe : pipeQueue) {
            pipe.cleanTask();
        }
        for (Iterator<CmdPacket> it = writeCache.iterator(); it.hasNext(); ) {
            CmdPacket cmdPacket = it.next();
            IBleCallback writeCallback = cmdPacket.getBleTaskCallback();
            if (writeCallback != null) {
                writeCallback.onFailure(new InitiatedException().setTag(cmdPacket.getCmdInfo()));
            }
            it.remove();
        }
        for (Iterator<CmdPacket> it = readCache.iterator(); it.hasNext(); ) {
            CmdPacket cmdPacket = it.next();
            if (cmdPacket.getBleTaskCallback() != null) {
                cmdPacket.getBleTaskCallback().onFailure(new InitiatedException().setTag(cmdPacket.getCmdInfo()));
            }
            it.remove();
        }
    }

    /**
     * Builds the framed command and a CmdPacket for tracking, then sends it or, if disconnected,
     * caches it and reconnects.
     */
    private void write(CmdInfo cmdInfo, byte[] cmdFlag) {
        WritePipe writePipe = (WritePipe) devicePipes.get(KEY_DATA_OUT);
        byte[] sendData = (byte[]) cmdInfo.getSendParameter();
        byte[] encryptData = new HetCmdAssemble
                .Builder()
                .setCommandFlag(cmdFlag)
                .setData(sendData)
                .assembleCommand();

        CmdPacket cmdPacket = new CmdPacket();
        // A limit time of 0 means the default of 5000 ms. The limit is later used as the delay
        // before a TimeoutException.
        if (cmdInfo.getLimitTime() == 0) {
            cmdPacket.setLimitTime(5000);
        } else {
            cmdPacket.setLimitTime(cmdInfo.getLimitTime());
        }
        // The caller's callback is moved onto the packet before the CmdInfo's callback is replaced
        // below, so replies and timeouts still reach the caller.
        cmdPacket.setBleTaskCallback(cmdInfo.getBleTaskCallback());
        cmdPacket.setCmdInfo(cmdInfo);
        cmdPacket.setPipe(writePipe);

        //设置写状态的回调
        cmdInfo.setBleTaskCallback(writeCallback);
        // The command code is reset from the flag, so an earlier code set by the caller is
        // ignored. This is the value reply matching and timeout arming compare against.
        cmdInfo.setCmd(ConvertUtil.bytesToIntHigh(cmdFlag));
        cmdInfo.setSendParameter(encryptData);

        //认证指令不加密
        if (!Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)) {
            ((HetOpenPlatformParser) parser).encode(cmdInfo);
        }
        // Logged after encoding, so printWriteData must decode to show the plain frame.
        printWriteData(cmdInfo, cmdFlag);

        // Connection is checked through BluetoothDeviceManager by mac. A disconnected command
        // waits in writeCache until init replays it.
        if (!BluetoothDeviceManager.getInstance().isConnected(mac)) {
            writeCache.add(cmdPacket);
            reConnect();
            return;
        }
        write(cmdPacket);
    }

    /**
     * The pipe-level callback for writes made through write(CmdInfo, byte[]): it confirms the
     * bytes went out, while the caller's callback waits for the device's reply.
     */
    private IBleCallback<CmdInfo> writeCallback = new IBleCallback<CmdInfo>() {

        @Override
        public void onSuccess(CmdInfo cmdInfo, int status) {
            byte[] cmdFlag = new byte[2];
            byte[] data = (byte[]) cmdInfo.getSendParameter();
            // Frames shorter than 7 bytes are ignored. Otherwise the two bytes at index 4 and 5
            // are taken as the command flag.
            if (data.length < 7) {
                return;
            }
            System.arraycopy(data, 4, cmdFlag, 0, 2);

            // A successful auth write marks the device ready through onReady.
            if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)) {
                //认证指令写入成功后设备就绪
                onReady();
            }
            //状态确认写入后恢复历史数据获取
            if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP)) {
                resumeHistory();
            }

            int cmdInt = ConvertUtil.bytesToIntHigh(cmdFlag);
            for (CmdPacket cmdPacket : tasks) {
                // A packet with a negative limit time ends the loop, so no timer is armed for the
                // packets after it.
                if (cmdPacket.getLimitTime() < 0) {
                    return;
                }
                // Every waiting packet with this code gets its own timeout message, and parseCmd
                // cancels it when the reply arrives.
                if (cmdPacket.getCmdInfo().getCmd() == cmdInt) {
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
            // The exception's tag must be the written CmdInfo. Only the first task with that code
            // is failed and removed.
            CmdInfo cmdInfo = (CmdInfo) exception.getTag();
            int cmdInt = cmdInfo.getCmd();
            for (CmdPacket cmdPacket : tasks) {
                if (cmdPacket.getCmdInfo().getCmd() == cmdInt) {
                    cmdPacket.getBleTaskCallback().onFailure(exception);
                    tasks.remove(cmdPacket);
                    break;
                }
            }
        }
    };

    private void write(CmdPacket cmdPacket) {
        // Uses the pipe stored on the packet, or the current data-out pipe for packets built
        // before discovery.
        final WritePipe writePipe = cmdPacket.getPipe() != null
                ? (WritePipe) cmdPacket.getPipe() : (WritePipe) devicePipes.get(KEY_DATA_OUT);
        // Without a write pipe, the caller's callback gets an InitiatedException and nothing is
        // sent.
        if (writePipe == null) {
            Logc.e("write pipe can't be null!" + cmdPacket.getCmdInfo().getCmd());
            if (cmdPacket.getBleTaskCallback() != null) {
                cmdPacket.getBleTaskCallback().onFailure(new InitiatedException().setTag(cmdPacket.getCmdInfo()));
            }
            return;
        }
        // Stores the chosen pipe on the packet.
        cmdPacket.setPipe(writePipe);
        Logc.e("write pipe !" + cmdPacket.getCmdInfo().getCmd());

        //历史数据获取进行中时先暂停
        if (historyDataProxy != null && historyDataProxy.isOperatingDevice()) {
            //暂停
            historyDataProxy.pause();
            //注册一个暂停的时候回调
            PermissionCheck.getInstance().mRxManage.register("pause_history"
                    , new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // The action removes its own registration first, so it runs for one
                            // pause event only.
                            PermissionCheck.getInstance().mRxManage.unregister("pause_history");
                            // Only packets with a callback and a positive limit wait in tasks;
                            // others are written without tracking. The task is added before the
                            // write, so a fast reply can still find it.
                            if (cmdPacket.getBleTaskCallback() != null && cmdPacket.getLimitTime() > 0) {
                                tasks.add(cmdPacket);
                            }
                            writePipe.write(cmdPacket.getCmdInfo());
                        }
                    });
        } else {
            // Same tracking rule on the path with no history fetch running.
            if (cmdPacket.getBleTaskCallback() != null && cmdPacket.getLimitTime() > 0) {
                tasks.add(cmdPacket);
            }
            writePipe.write(cmdPacket.getCmdInfo());
        }
    }

    /**
     * A read without a callback is refused, since the value can only come back through that
     * callback.
     */
    private void read(CmdInfo cmdInfo, String pipeKey) {
        if (cmdInfo.getBleTaskCallback() == null) {
            Logc.e("this sendCallback is null!");
            return;
        }
        ReadPipe readPipe = (ReadPipe) devicePipes.get(pipeKey);
        CmdPacket cmdPacket = new CmdPacket(cmdInfo);
        cmdPacket.setPipe(readPipe);
        // Disconnected reads wait in readCache until init replays them.
        if (!isConnected()) {
            readCache.add(cmdPacket);
            reConnect();
            return;
        }
        read(cmdPacket);
    }

    private void read(CmdPacket cmdPacket) {
        ReadPipe readPipe = (ReadPipe) cmdPacket.getPipe();
        // A null pipe means the characteristic was not found during discovery; the read is dropped
        // without any callback.
        if (readPipe != null) {
            readPipe.read(cmdPacket.getCmdInfo());
        }
    }

    /**
     * The only message kind the handler acts on; each message carries the CmdPacket that timed
     * out.
     */
    private static final int MSG_TIME_OUT = 1;

    /**
     * Timeouts and posted callbacks run on the looper of the thread that created this device.
     */
    private Handler handlerOpenPlatform = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Fails the caller with TimeoutException and drops the task, so a later reply for it
            // is ignored by parseCmd.
            if (msg.what == MSG_TIME_OUT) {
                final CmdPacket cmdPacket = (CmdPacket) msg.obj;
                cmdPacket.getBleTaskCallback()
                        .onFailure(new TimeoutException().setTag(cmdPacket.getCmdInfo()));
                tasks.remove(cmdPacket);
            }
        }
    };

    /**
     * Handles notifications from the 2a19 notify pipe; failures are ignored.
     */
    private IBleCallback<byte[]> powerCallback = new IBleCallback<byte[]>() {
        @Override
        public void onSuccess(byte[] data, int status) {
            // Only single-byte values are passed on; notifications of any other length are
            // dropped.
            if (data.length == 1) {
                CmdInfo cmdInfo = new CmdInfo();
                cmdInfo.setRawData(data.clone());
                cmdInfo.setReceivePacket(data.clone());
                // Uses 1011, the code read() uses for battery reads, so a subscriber to 1011 gets
                // these pushes.
                cmdInfo.setCmd(1011);
                pushCustomer(cmdInfo);
                printReceivedData(data);
            }
        }

        @Override
        public void onFailure(BleException exception) {

        }
    };

    /**
     * Set and cleared by the history proxy's owner. Removal only clears the field when the same
     * proxy is passed, so an old proxy cannot clear a newer one.
     */
    public void setHistoryDataProxy(HetHistoryProxy historyDataProxy) {
        this.historyDataProxy = historyDataProxy;
    }

    public void removeHistoryDataProxy(HetHistoryProxy proxy) {
        if (historyDataProxy == proxy) {
            historyDataProxy = null;
        }
    }

    /**
     * Reports outgoing frames only when the hook is enabled, decrypting non-auth frames with the
     * parser's current cipher so the hook sees plain bytes.
     */
    public void printWriteData(CmdInfo cmdInfo, byte[] cmdFlag) {
        if (HookManager.getInstance().isHook()) {
            try {
                // Works on a clone so that decoding for the hook cannot touch the frame about to
                // be written.
                byte[] data = ((byte[]) cmdInfo.getSendParameter()).clone();
                if (!Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)) {
                    if (parser != null) {
                        Crypt crypt = ((HetOpenPlatformParser) parser).getCrypt();
                        if (crypt != null) {
                            crypt.decode(data);
                        }
                    }
                }
                HookManager.getInstance().onWrite(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e("hook data error");
            }

        }
    }

    /**
     * Unlike printWriteData, this passes data to the hook without checking whether hooking is on.
     */
    public void printReceivedData(byte[] data) {
        HookManager.getInstance().onReceived(data);
    }

    /**
     * Pushes unsolicited data to every subscriber whose command code matches.
     */
    private void pushCustomer(final CmdInfo cmdInfo) {
        for (final CmdInfo info : subscribers) {
            if (info.getCmd() == cmdInfo.getCmd()) {
                // The callback runs on the handler thread, and every matching subscriber gets the
                // same CmdInfo, not a clone.
                handlerOpenPlatform.post(new Runnable() {
                    @Override
                    public void run() {
                        info.getBleTaskCallback().onSuccess(cmdInfo, 0);
                    }
                });

            }
        }
    }
}
