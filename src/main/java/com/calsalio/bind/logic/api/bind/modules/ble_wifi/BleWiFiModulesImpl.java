/*
 * Pairs a device over Bluetooth LE and passes it Wi-Fi credentials, plus a server address when one
 * is configured. initBle must succeed first, because it checks the adapter and stores the device
 * template whose type and subtype ids later filter the scans. startConfig scans for 10 s and keeps
 * advertisers whose vendor number and ids match. It turns them into DeviceProductBean entries
 * keyed by upper-case MAC and reports them through the discover callback. connect then opens GATT
 * and waits for a 2-byte notification, after which it sends command 0x0090 in 20-byte pieces. A
 * later notification of 12 or more bytes is taken as the reply carrying the device MAC, and the
 * link is then cleared.
 */
package com.calsalio.bind.logic.api.bind.modules.ble_wifi;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.ShadowBleActivity;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothbase.model.BluetoothLeDeviceStore;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.log.Logc;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class BleWiFiModulesImpl implements BleWiFiModuleFactory<DeviceProductBean> {
    /**
     * Eight-character code made fresh on each connect. It goes into the packet body, and on
     * success it becomes the device's bind code.
     */
    private String randomString = null;
    /**
     * Scan results keyed by upper-case MAC, so a device that parses twice keeps only its last
     * copy.
     */
    private Hashtable<String, DeviceProductBean> discoverHashtable = new Hashtable<>();
    /**
     * Scan length in milliseconds (10 s), passed to setScanTimeout in startConfig.
     */
    public static final int BLE_TIME_OUT = 10 * 1000;

    public static final String SERIAL_DATA_SERVICE_UUID = "0000D001-0000-1000-8000-00805F9B34FB";   //指定service uuid
    public static final String READ_CHARACTERISTIC_UUID = "00000002-0000-1000-8000-00805F9B34FB";  //收数据
    public static final String WRITE_CHARACTERISTIC_UUID = "00000001-0000-1000-8000-00805F9B34FB"; //发数据

    private IDeviceDiscover<DeviceProductBean> onDiscovercallback;
    private IConnectCallback connectCallback = null;
    /**
     * Bound to the main looper, so the delayed reconnect scheduled in onConnectFailure runs on the
     * UI thread.
     */
    private Handler handler;
    private SSidInfoBean mSsidBean;
    /**
     * Template set by initBle only when Bluetooth is on. While it is null, connect does nothing
     * and onFilter rejects every device.
     */
    private DeviceProductBean device;

    public BleWiFiModulesImpl() {
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * 初始化设备
     */
    @Override
    public boolean initBle(DeviceProductBean device, IDeviceDiscover<DeviceProductBean> onDiscovercallback, Context context, SSidInfoBean bean) throws Exception {
        // Callback and Wi-Fi data are stored before the checks, so they are kept even when this
        // method returns false or throws.
        this.onDiscovercallback = onDiscovercallback;
        this.mSsidBean = bean;
        if (!BleUtil.isSupportBle(AppDelegate.getAppContext())) {
            throw new Exception("本机没有找到蓝牙硬件或驱动");
        }
        if (BleUtil.isBleEnable(AppDelegate.getAppContext())) {
            //初始化蓝牙环境, 必须先调用init, 再调用其他操作
            ViseBluetooth.getInstance().init(AppDelegate.getAppContext());
            this.device = device;
            return true;
        }
        //启动透明Activity,启用蓝牙
        Intent intent = new Intent(context, ShadowBleActivity.class);
        context.startActivity(intent);
        return false;
    }


    /**
     * 连接uu对设备进行绑定
     */
    @Override
    public void connect(final IBindStatusCallback<DeviceProductBean> statusCb, DeviceProductBean bleDevice) {
        // Copies the chosen scan result's BLE details onto the template from initBle. bleDevice is
        // only read when that template exists.
        if (this.device != null) {
            this.device.setBleBean(bleDevice.getBleBean());
        }
        if (device == null || device.getBleBean() == null) {
            return;
        }
        final BelDetailBean bleBean = device.getBleBean();
        device.setDeviceMacAddr(bleBean.getMac());
        // The brand id is applied only when it is numeric, so a missing or non-numeric value
        // leaves the template's brand as it was.
        if (Utils.isNum(bleBean.getBrandId())) {
            device.setBrandId(Integer.valueOf(bleBean.getBrandId()));
        }
        // Generated before connecting so that packageBody, which runs later inside the
        // notification callback, uses this session's code.
        this.randomString = Utils.getEightRandomString();
        Logc.e("uu===BleWiFiModulesImpl生成绑定随机码");
        Logc.i("uu############### " + "准备连接蓝牙" + bleBean.getDev().getName());
        connectCallback = new IConnectCallback() {
            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                Logc.e("uu===蓝牙连接成功");
                // Below API 18 nothing follows a successful connection, so the bind never moves
                // past this point.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    /*
                     * 发现服务和特征
                     */
                    ViseBluetooth bluetooth = ViseBluetooth.getInstance();
                    // Selects the read characteristic first, because the notification callback
                    // registered below is attached to getCharacteristic().
                    bluetooth.withUUIDString(SERIAL_DATA_SERVICE_UUID, READ_CHARACTERISTIC_UUID,
                            "00002902-0000-1000-8000-00805f9b34fb");
                    /*
                     * 指定接收(并且没有发数据)
                     */
                    IBleCallback<byte[]> dataCallback = new IBleCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] data, int status) {
                            // A 2-byte notification is taken as the device being ready: the write
                            // characteristic is selected and the command is built and queued.
                            // Notifications of 0, 1 or 3 to 7 bytes match neither branch and are
                            // ignored.
                            if (data.length == 2) {
                                //指定发送
                                ViseBluetooth.getInstance().withUUIDString(SERIAL_DATA_SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, null);

                                //不管是一条还是多条绑定数据，都是分包发送
                                HetCmdAssemble assemble = new HetCmdAssemble();

                                //body
                                byte[] body = packageBody();
                                assemble.setData(body);
                                //cmd
                                byte[] commandFlag = new byte[]{0x00, (byte) 0x90};
                                assemble.setCommandFlag(commandFlag);

                                //完整的命令
                                byte[] bytes = assemble.assembleCommand();
                                Logc.i("uu===蓝牙准备发送数据长度:" + bytes.length);
                                Logc.i("uu===蓝牙准备发送数据(body)长度:" + body.length);
                                //分包发送
                                Queue<DataInfo> itemSplites = splitPacketFor20Byte(bytes);
                                belSendPiecePack(statusCb, itemSplites);

                            } else if (data.length > 7) {
                                // Replies of 8 to 11 bytes cannot hold the MAC at offsets 6 to 11,
                                // so the bind fails and the link is cleared.
                                if (data.length < 12) {
                                    statusCb.onFailed(new Exception("invalid reply length"));
                                    release();
                                    return;
                                }
                                //第6字节起的6个字节为设备mac
                                byte[] macByte = new byte[6];
                                // Takes bytes 6 to 11; in a 12-byte reply these are its last six
                                // bytes.
                                System.arraycopy(data, 6, macByte, 0, macByte.length);

                                String mac = ByteUtils.byteToMac(macByte);
                                Logc.w("uu===蓝牙 收到0xA090数据:" + ByteUtils.toHexStrings(data) + " mac:" + mac);
                                if (randomString != null) {
                                    device.setBindCode(randomString);
                                }
                                device.setDeviceMacAddr(mac);
                                // Success is reported before release, so the callback still sees
                                // the connection's final state with bind code and MAC filled in.
                                statusCb.onSucess(device);
                                //断开蓝牙连接
                                release();
                            }
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            Logc.e("uu ############### " + " 蓝牙接受0xA090失败 " + exception.getDescription());
                            // A notification error fails the whole bind and records the 0xA090
                            // failure text plus the library's description as the reason.
                            statusCb.onFailed(new Exception(exception.getDescription()));
                            //蓝牙绑定失败的原因
                            if (AppDelegate.getAppContext() != null) {
                                ModuleManager.getInstance().setBindFailedReason(AppDelegate.getAppContext().getResources().getString(R.string.ble_wifi_failed_a090) + exception.getDescription());
                            }
                            //断开蓝牙连接
                            release();

                        }
                    };

                    //注册数据回调并开启通知
                    ViseBluetooth.getInstance().addDataCallBack(ViseBluetooth.getInstance().getCharacteristic(), dataCallback);
                    ViseBluetooth.getInstance().enableCharacteristicNotification(dataCallback, false);
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void onConnectFailure(BleException exception) {
                Logc.e("uu ############### " + "蓝牙连接失败 " + exception.getDescription());
                //5秒后重新连接
                if (connectCallback != null) {
                    // Each failure schedules another connect attempt 5 s later with the same
                    // device and callback, so a connection failure leads to a new try rather than
                    // a call to statusCb.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViseBluetooth.getInstance().connect(bleBean.getDev(), false, connectCallback);
                        }
                    }, 5000);

                }

                // The old GATT is closed right away, before the delayed reconnect runs.
                if (ViseBluetooth.getInstance().getBluetoothGatt() != null) {
                    ViseBluetooth.getInstance().getBluetoothGatt().close();
                }

            }

            @Override
            public void onDisconnect(String msg) {
                Logc.i("uu############### " + "蓝牙断开");
            }
        };
        //开始连接
        ViseBluetooth viseBluetooth = ViseBluetooth.getInstance();
        //20s的连接时间
        viseBluetooth.setConnectTimeout(20000);
        viseBluetooth.connect(bleBean.getDev(), false, connectCallback);
    }


    /***
     * 蓝牙发送数据
     */
    private void belSendPiecePack(final IBindStatusCallback<DeviceProductBean> statusCb, final Queue<DataInfo> dataInfoQueue) {
        // Writes run on a worker thread so the 1 s pauses do not block the thread that received
        // the notification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!dataInfoQueue.isEmpty()) {
                    // Each write is issued without waiting for its result; the sleep below is the
                    // only pacing, so a 3-piece command takes about 3 s to send.
                    DataInfo info = dataInfoQueue.poll();
                    ViseBluetooth.getInstance().writeCharacteristic(info.getData(), new IBleCallback<BluetoothGattCharacteristic>() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic data, int status) {
                            // The size logged is the number of pieces still queued when this
                            // callback runs.
                            Logc.e("uu===蓝牙发送0x0090数据成功"+" 包数:" + dataInfoQueue.size());
                            if (dataInfoQueue.size() > 0) {
                                Logc.e("uu===分包发送:" + dataInfoQueue.size());
                            }
                        }

                        @Override
                        public void onFailure(final BleException exception) {
                            Logc.e("uu===蓝牙发送0x0090数据失败:" + exception.getDescription());
                            // Failure handling moves to the main thread. The sending loop is not
                            // stopped by it, so the remaining pieces are still polled and written.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    statusCb.onFailed(new Exception(exception.getDescription()));
                                    //蓝牙绑定失败的原因
                                    if (AppDelegate.getAppContext() != null) {
                                        ModuleManager.getInstance().setBindFailedReason(AppDelegate.getAppContext().getResources().getString(R.string.ble_wifi_failed_0090) + exception.getDescription());
                                    }
                                    release();
                                }
                            });
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only ends the current pause; the loop goes on with the next
                        // piece.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 包装包体
     */
    private byte[] packageBody() {
        // step1 设置ssid和密码
        byte[] wiFiInFoBody = Utils.getWiFiInFoBody(randomString, mSsidBean.getSsid(), mSsidBean.getPass());

        //添加网关服务器地址, 4个字节的服务器IP+2个字节的服务器端口号
        ServerInfoBean serverBean = HeTBindApi.getInstance().getBindApi().getServerBean();
        // With no server configured, only the Wi-Fi part is sent.
        if (serverBean == null) {
            return wiFiInFoBody;
        }

        String[] split = serverBean.getServerIp().split("\\.");
        byte[] ipBody = new byte[4];
        ipBody[0] = (byte) (Integer.parseInt(split[0]) & 0xFF);
        ipBody[1] = (byte) (Integer.parseInt(split[1]) & 0xFF);
        ipBody[2] = (byte) (Integer.parseInt(split[2]) & 0xFF);
        ipBody[3] = (byte) (Integer.parseInt(split[3]) & 0xFF);

        byte[] portBody = ByteUtils.short2bytes(serverBean.getServerPort());

        //拼接数组
        ByteBuffer buffer = ByteBuffer.allocate(wiFiInFoBody.length + 6);
        buffer.put(wiFiInFoBody);
        buffer.put(ipBody);
        buffer.put(portBody);
        buffer.flip();
        byte[] array = buffer.array();
        return array;
    }

    /**
     * 开始配置设备
     */
    @Override
    public void startConfig() throws Exception {
        // Parses the service UUID and discards the result; a malformed constant would throw
        // IllegalArgumentException here, before scanning starts.
        UUID.fromString(SERIAL_DATA_SERVICE_UUID);
        //开始扫描
        final BluetoothLeDeviceStore bluetoothLeDeviceStore = new BluetoothLeDeviceStore();
        ViseBluetooth.getInstance().setScanTimeout(BLE_TIME_OUT);
        ViseBluetooth.getInstance().startScan(new PeriodScanCallback() {
            @Override
            public void scanTimeout() {
                //扫描超时回调
                List<BluetoothLeDevice> deviceList = bluetoothLeDeviceStore.getDeviceList();
                // An empty store means nothing passed onFilter, so the scan is reported as failed
                // and the table is not updated.
                if (deviceList == null || deviceList.size() == 0) {
                    notifyBleScanFailed("ble deviceList null");
                    return;
                }
                List<BelDetailBean> filterDevices = new ArrayList<BelDetailBean>();
                for (int i = 0; i < deviceList.size(); i++) {
                    BluetoothLeDevice bluetoothLeDevice = deviceList.get(i);
                    if (bluetoothLeDevice == null || bluetoothLeDevice.getDevice() == null) {
                        continue;
                    }
                    byte[] scanRecord = null;
                    // The raw scan record is passed to the parser only when the template's module
                    // id is 0x40, the value getModuleId returns. Otherwise parse gets null.
                    if (device != null && (device.getModuleId() == 0x40)) {
                        scanRecord = bluetoothLeDevice.getScanRecord();
                    }
                    BelDetailBean dev = new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), scanRecord);
                    String bleName = dev.getName();
                    // Derives the ids again from the name; a device whose name ids differ from the
                    // template's is dropped even though onFilter accepted it.
                    boolean isValid = parseDeviceType(dev, bleName);
                    if (isValid) {
                        filterDevices.add(dev);
                        DeviceProductBean model = parseData(dev);
                        if (model != null) {
                            discoverHashtable.put(model.getDeviceMacAddr().toUpperCase(), model);
                        }
                    }
                }
                // Called even when no device was added; scanSucess turns an empty table into a
                // scan failure.
                scanSucess();
                Logc.i("uu #### scanTimeout" + filterDevices);
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
                if (bluetoothLeDeviceStore != null && bluetoothLeDevice != null) {

                    byte[] scanRecord = null;
                    if (device != null && (device.getModuleId() == 0x40)) {
                        scanRecord = bluetoothLeDevice.getScanRecord();
                        Logc.i("uu onDeviceFound ScanRecord:" + ByteUtils.toHexString(scanRecord));
                    }
                    BelDetailBean dev = new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), scanRecord);


                    // Only devices that pass the vendor-number and id check enter the store; the
                    // log line reports every device found, with its result.
                    boolean isValid = onFilter(dev);
                    if (isValid) {
                        bluetoothLeDeviceStore.addDevice(bluetoothLeDevice);
                    }
                    Logc.i("uu#### BleDevice.onDeviceFound:" + bluetoothLeDevice.getName() + " " + bluetoothLeDevice.getAddress() + " filter:" + isValid + " list:" + bluetoothLeDeviceStore.getDeviceList().size());
                }
            }

            @Override
            public void onScanFail(final String info) {
                Logc.i(info);
                notifyBleScanFailed(info);

            }
        });
    }

    /*
    * 断开设备
    */
    @Override
    public void stopConfig() {
        // Only disconnects; release, by contrast, clears the library state after a bind succeeds
        // or fails.
        ViseBluetooth.getInstance().disconnect();
    }

    /**
     * 断开设备
     */
    private void release() {
        ViseBluetooth.getInstance().clear();
    }

    /**
     * 过滤扫描到的bel设备
     */
    public boolean onFilter(BelDetailBean dev) {
        if (dev == null) {
            return false;
        }
        // Called for its side effect of storing type and subtype ids on dev; its return value is
        // ignored here.
        parseDeviceType(dev, dev.getName());
        //非广播包
        if (TextUtils.isEmpty(dev.getVendorNumber())) {
            return false;
        }

        // Only advertisements whose vendor number reads "65535" (0xffff written as decimal text,
        // case ignored) are compared further.
        if (dev.getVendorNumber().equalsIgnoreCase(String.valueOf(0xffff))) {
            if (device != null) {
                // Both id strings must equal the template's ids written as decimal text; either
                // mismatch rejects the device.
                boolean eqDevTypeId = dev.getDevTypeId().equalsIgnoreCase(String.valueOf(device.getDeviceTypeId()));
                boolean eqDevSubTypeId = dev.getDevSubTypeId().equalsIgnoreCase(String.valueOf(device.getDeviceSubtypeId()));
                return eqDevTypeId && eqDevSubTypeId;
            }
        }
        return false;
    }


    /***
     * 解析设备类型
     */
    private boolean parseDeviceType(BelDetailBean dev, String bleName) {
        if (TextUtils.isEmpty(bleName)) {
            return false;
        }
        // The part after the first underscore holds the ids: characters 0 to 3 are the hex type id
        // and character 5 is the hex subtype id, with character 4 skipped. For example, "X_00AB01"
        // gives type 171 and subtype 1.
        String[] bleNames = bleName.split("_");
        if (bleNames != null && bleNames.length > 1) {
            String name = bleNames[1];
            if (name.length() < 6) {
                return false;
            }
            //蓝牙名称解析
            String revDevId = name.substring(0, 4);
            String revSubDevId = name.substring(5, 6);
            // A non-hex part throws NumberFormatException, which is logged and marks the device
            // invalid.
            try {
                int devId = Integer.parseInt(revDevId, 16);
                int subDevId = Integer.parseInt(revSubDevId, 16);
                dev.setDevTypeId("" + devId);
                dev.setDevSubTypeId("" + subDevId);
                boolean isValid = device.getDeviceTypeId() == devId && device.getDeviceSubtypeId() == subDevId;
                return isValid;
            } catch (Exception e) {
                Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== parseDeviceType:" + bleName + " exception:" + e.getMessage());
            }
        }
        return false;
    }


    private void scanSucess() {
        // A non-empty table is delivered as an array through onDiscover; an empty table becomes a
        // scan failure.
        if (discoverHashtable != null && discoverHashtable.size() > 0) {
            DeviceProductBean[] devices = new DeviceProductBean[discoverHashtable.size()];
            discoverHashtable.values().toArray(devices);
            if (devices.length > 0 && onDiscovercallback != null) {
                Logc.i("uu#### BleDevice.scanSucess:" + discoverHashtable.toString());
                onDiscovercallback.onDiscover(devices);
            } else {
                Logc.i("uu#### ble devices.length <= 0 or onDiscovercallback is null");

                notifyBleScanFailed("ble devices.length <= 0 or onDiscovercallback is null");
            }
            // onScanFinish follows onDiscover, and it also follows the failure branch whenever the
            // table was non-empty.
            if (onDiscovercallback != null) {
                onDiscovercallback.onScanFinish();
            }
        } else {
            Logc.i("uu#### notifyDevice.discoverHashtable is empty");
            notifyBleScanFailed("discoverHashtable is empty");
        }
    }

    /***
     * 解析BEL BlueTooth 广播数据包
     */
    private DeviceProductBean parseData(final BelDetailBean bleBean) {
        if (bleBean == null) {
            return null;
        }
        DeviceProductBean btDevice;
        // Starts from the template's clone when a template exists, so its other fields carry over;
        // without one, a blank bean is used.
        if (device == null) {
            btDevice = new DeviceProductBean();
        } else {
            btDevice = device.clone();
        }
        String deviceName = bleBean.getName();
        String deviceMac = bleBean.getMac();
        String deviceTypeId = bleBean.getDevTypeId();
        String deviceSubTypeId = bleBean.getDevSubTypeId();
        String brandId = bleBean.getBrandId();
        bleBean.getDeviceCode();
        int signal = bleBean.getSignal();

        btDevice.setDeviceMacAddr(deviceMac);
        btDevice.setBleBean(bleBean);
        btDevice.setSignal(signal);

        // Ids are taken from the ids parsed earlier only when present, so an empty id keeps the
        // value inherited from the template.
        if (!TextUtils.isEmpty(deviceTypeId))
            btDevice.setDeviceTypeId(Integer.valueOf(deviceTypeId));

        if (!TextUtils.isEmpty(deviceSubTypeId))
            btDevice.setDeviceSubtypeId(Integer.valueOf(deviceSubTypeId));

        btDevice.setProductCode(deviceName);
        btDevice.setBindType(2);

        // A missing or zero brand id becomes 1, so "0" gives 1 and "7" gives 7; a non-numeric
        // value throws NumberFormatException.
        if (TextUtils.isEmpty(brandId)) {
            btDevice.setBrandId(1);
        } else {
            int i = Integer.valueOf(brandId);
            btDevice.setBrandId(i == 0 ? 1 : i);
        }
        return btDevice;
    }


    public void notifyBleScanFailed(String error) {
        if (onDiscovercallback != null) {
            onDiscovercallback.onScanFailed(new Exception(error));
        }
    }

    @Override
    public int getModuleId() {
        // startConfig compares the template's module id with this same value to decide whether to
        // pass scan records to the parser.
        return 0x40;
    }

    /**
     * The context is not used; each call returns a new instance.
     */
    public static BleWiFiModulesImpl initialize(Context context) {
        BleWiFiModulesImpl bleBeanInstance = new BleWiFiModulesImpl();
        return bleBeanInstance;
    }

    /***
     * 20字节数据包分包发送
     */
    protected Queue<DataInfo> splitPacketFor20Byte(byte[] bytes) {
        //20个字节为一组来分割数据
        final int GROUP_SIZE = 20;

        //某个命令分包后总的数据列表
        Queue<DataInfo> queue = new LinkedList<DataInfo>();

        // Null input yields an empty queue. An empty array still yields one zero-length piece,
        // because the do-while body runs once before the offset is tested.
        if (bytes != null) {
            int currentOffset = 0;
            do {
                //需要分包数据的总长度
                byte[] totalBuf = new byte[bytes.length - currentOffset];
                System.arraycopy(bytes, currentOffset, totalBuf, 0, bytes.length - currentOffset);
                byte[] chunk = new byte[GROUP_SIZE];
                if (totalBuf.length <= GROUP_SIZE) {
                    chunk = new byte[totalBuf.length];
                    System.arraycopy(totalBuf, 0, chunk, 0, totalBuf.length);
                    currentOffset += chunk.length;
                } else {
                    //每次切割一个组的长度
                    System.arraycopy(bytes, currentOffset, chunk, 0, GROUP_SIZE);
                    currentOffset += GROUP_SIZE;
                }
                DataInfo infoPiece = new DataInfo();
                infoPiece.setData(chunk);
                infoPiece.setDataType(DataInfo.DataType.SEND);
                queue.offer(infoPiece);
            } while (currentOffset < bytes.length);
        }
        return queue;
    }

}
