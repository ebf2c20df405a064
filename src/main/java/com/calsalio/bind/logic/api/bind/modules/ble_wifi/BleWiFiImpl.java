/*
 * Connects to a BLE device and passes it Wi-Fi credentials plus optional server address so it can
 * be bound. startScan checks the bind request and stores the template device and router info. It
 * then runs a timed scan filtered by service UUID: onFilter admits devices as they are found, and
 * at timeout parseDeviceType keeps the matching ones, which are converted by parseData and
 * reported by scanSucess. startBind reuses the `device` field set by startScan. It connects,
 * enables notifications on the read characteristic, answers a 2-byte notification by writing the
 * payload in 20-byte pieces, and treats a longer reply carrying a MAC as success. Every failure
 * and success path ends in release, which clears the ViseBluetooth singleton.
 */
package com.calsalio.bind.logic.api.bind.modules.ble_wifi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.factory.BindFactory;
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

import rx.Observable;
import rx.Subscriber;

/**
 * Scan results and bind results share the same bean type; the inherited `data` field is assigned
 * together with `device` in startScan.
 */
public class BleWiFiImpl extends BindFactory<DeviceProductBean> {
    /**
     * One service UUID is used as the scan filter and also hosts both characteristics: payload
     * writes go to the write characteristic and replies arrive as notifications on the read one.
     */
    public static final String SERIAL_DATA_SERVICE_UUID = "0000D001-0000-1000-8000-00805F9B34FB";
    public static final String WRITE_CHARACTERISTIC_UUID = "00000001-0000-1000-8000-00805F9B34FB";
    public static final String READ_CHARACTERISTIC_UUID = "00000002-0000-1000-8000-00805F9B34FB";

    /**
     * Passed to setScanTimeout before each scan; discovered devices are only reported from the
     * scanTimeout callback, never from onDeviceFound.
     */
    public static final int BLE_TIME_OUT = 10000;
    /**
     * Eight-character bind code, regenerated on every startBind; packageBody embeds it in the
     * Wi-Fi payload and a successful reply copies it into device.setBindCode.
     */
    private String randomString = null;
    /*连接蓝牙的信息封装成一个Device*/
    private DeviceProductBean device;
    /**
     * Router SSID and password captured by startScan; packageBody reads them, so startScan must
     * run before a bind reaches the send step.
     */
    private SSidInfoBean mSsidBean;
    /**
     * Set in startScan by casting the scan callback; stays null if startScan was never subscribed,
     * in which case scan notifications are dropped.
     */
    private IDeviceDiscover<DeviceProductBean> onDiscovercallback;
    /**
     * Discovered devices keyed by uppercase MAC, so repeat sightings or duplicate entries of one
     * MAC collapse to a single result (the last one put wins); cleared at the start of every
     * bleScan.
     */
    private Hashtable<String, DeviceProductBean> discoverHashtable = new Hashtable<>();
    /**
     * Held so stopScan can stop the same scan instance that bleScan started.
     */
    private PeriodScanCallback periodScanCallback;


    @Override
    public Observable<DeviceProductBean> startScan(final BindBean<DeviceProductBean> bindBean, OnScanCallBack<DeviceProductBean> callBack) {
        // The checks run in order and stop at the first missing piece with onError; these early
        // returns sit outside the try, so no onCompleted follows them.
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {

            @Override
            public void call(Subscriber<? super DeviceProductBean> subscriber) {
                if (bindBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                    return;
                }
                if (bindBean.getActivity() == null) {
                    subscriber.onError(new Exception("BindBean.activity is null"));
                    return;
                }
                if (bindBean.getData() == null) {
                    subscriber.onError(new Exception("BindBean.data is null"));
                    return;
                }
                if (bindBean.getData().getRouter() == null) {
                    subscriber.onError(new Exception("indBean.data.router is null"));
                    return;
                }
                if (TextUtils.isEmpty(bindBean.getData().getRouter().getSsid())) {
                    subscriber.onError(new Exception("BindBean.data.router.ssid is null"));
                    return;
                }

                try {
                    // Unchecked cast of the scan callback; if it does not implement
                    // IDeviceDiscover the ClassCastException is caught below and sent to onError.
                    onDiscovercallback = (IDeviceDiscover) callBack;
                    // Stores the template device that parseDeviceType, parseData, onFilter and
                    // startBind all read later.
                    BleWiFiImpl.this.data = device = bindBean.getData();
                    /*ssid密码等初始化*/
                    mSsidBean = bindBean.getData().getRouter();

                    if (BleUtil.isSupportBle(AppDelegate.getAppContext())) {
                        /*判断蓝牙是否打开,没有开启的话则开启*/
                        boolean isOpenBle = BleUtil.isBleEnable(AppDelegate.getAppContext());
                        // When Bluetooth is off, only the helper activity is launched and this
                        // call starts no scan; ViseBluetooth is initialized just before scanning
                        // in the enabled branch.
                        if (isOpenBle) {
                            ViseBluetooth.getInstance().init(AppDelegate.getAppContext());
                            bleScan();
                        } else {
                            bindBean.getActivity().startActivity(new Intent(bindBean.getActivity(), ShadowBleActivity.class));
                        }

                        // Emits the template device immediately, before any scan result exists;
                        // actual discoveries arrive later through onDiscovercallback.
                        subscriber.onNext(data);
                    } else {
                        subscriber.onError(new Exception("not sopport ble"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    // Runs after either onNext or onError from the try block, so subscribers
                    // inside it see onCompleted in both cases.
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * 连接蓝牙设备并下发WiFi信息进行绑定
     */
    @Override
    public Observable<DeviceProductBean> startBind(final DeviceProductBean bindBean, final OnBindCallBack<DeviceProductBean> bindCallBack) {
        // The Observable only signals that a connection attempt was started; the bind outcome is
        // reported solely through bindCallBack.
        return Observable.create(new Observable.OnSubscribe<DeviceProductBean>() {
            @Override
            public void call(final Subscriber<? super DeviceProductBean> subscriber) {
                if (bindBean == null) {
                    subscriber.onError(new Exception("BindBean is null."));
                    return;
                }
                if (bindCallBack == null) {
                    subscriber.onError(new Exception("bindCallBack is null."));
                    return;
                }

                // Writes into the `device` field captured by startScan rather than into bindBean,
                // copying the chosen device's BLE details onto the template.
                device.setModuleType(ModuleType.BLE);
                device.setBleBean(bindBean.getBleBean());
                if (device != null && device.getBleBean() != null) {
                    BelDetailBean belDetailBean = device.getBleBean();
                    device.setDeviceMacAddr(belDetailBean.getMac());
                    // Brand id is copied only when the BLE string is numeric; otherwise the
                    // template keeps its existing value.
                    if (Utils.isNum(belDetailBean.getBrandId()))
                        device.setBrandId(Integer.valueOf(belDetailBean.getBrandId()));

                    // A new code per bind attempt, generated before connecting so packageBody has
                    // it when the device asks for data.
                    randomString = Utils.getEightRandomString();
                    Logc.e("uu===BleWiFiModulesImpl生成绑定随机码");
                    Logc.i("uu###############" + " 准备连接蓝牙" + belDetailBean.getDev().getName());
                    final IConnectCallback connectCallback = new IConnectCallback() {
                        @Override
                        public void onConnectSuccess(BluetoothGatt gatt, int status) {
                            Logc.e("uu===蓝牙连接成功");
                            // Characteristic setup happens only on API 18 and above; on older
                            // versions the connection succeeds but nothing is subscribed or sent.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                // Selects the read characteristic and the client characteristic
                                // configuration descriptor, so the getCharacteristic and
                                // enableCharacteristicNotification calls below act on the read
                                // side.
                                ViseBluetooth.getInstance().withUUIDString(SERIAL_DATA_SERVICE_UUID, READ_CHARACTERISTIC_UUID, "00002902-0000-1000-8000-00805f9b34fb");

                                //监听数据返回
                                IBleCallback dataCallBack = new IBleCallback<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] data, int type) {
                                        //发送数据
                                        if (data.length == 2) {
                                            // Switches ViseBluetooth's selected characteristic to
                                            // the write one; belSendPiecePack's
                                            // writeCharacteristic calls rely on this selection.
                                            ViseBluetooth.getInstance().withUUIDString(SERIAL_DATA_SERVICE_UUID, WRITE_CHARACTERISTIC_UUID
                                                    , null);
                                            HetCmdAssemble hetCmdAssemble = new HetCmdAssemble();
                                            byte[] body = packageBody();
                                            hetCmdAssemble.setData(body);
                                            // Two-byte command flag handed to the assembler, which
                                            // wraps the body into the full frame sent below.
                                            byte[] bytes = {0x00, (byte) 0x90};
                                            hetCmdAssemble.setCommandFlag(bytes);
                                            byte[] bleSendByte = hetCmdAssemble.assembleCommand();
                                            Logc.i("uu===蓝牙准备发送数据长度:" + bleSendByte.length);
                                            Logc.i("uu===蓝牙准备发送数据(body)长度:" + body.length);
                                            // The assembled frame is cut into 20-byte pieces and
                                            // sent one per second on a worker thread, so this
                                            // callback returns at once.
                                            Queue<DataInfo> dataInfoQueue = splitPacketFor20Byte(bleSendByte);
                                            belSendPiecePack(bindCallBack, dataInfoQueue);
                                        } else if (data.length > 7) {
                                            // The MAC sits in bytes 6 to 11, so replies of 8 to 11
                                            // bytes cannot hold it and fail the bind; a 12-byte
                                            // reply is the shortest that works.
                                            if (data.length < 12) {
                                                bindCallBack.onFailed(device, new Exception("invalid reply length"));
                                                release();
                                                return;
                                            }
                                            /*收到设备回复，取出设备mac*/
                                            byte[] macBytes = new byte[6];
                                            System.arraycopy(data, 6, macBytes, 0, macBytes.length);
                                            String macString = ByteUtils.byteToMac(macBytes);
                                            Logc.w("uu===蓝牙 收到0xA090数据:" + ByteUtils.toHexStrings(data) + " mac:" + macString);

                                            // Bind code is attached only if one was generated in
                                            // this bind.
                                            if (randomString != null) {
                                                device.setBindCode(randomString);
                                            }
                                            device.setDeviceMacAddr(macString);
                                            // Success is reported before release clears the
                                            // Bluetooth state, so the callback still sees the
                                            // device with MAC and bind code set.
                                            bindCallBack.onSucess(device);
                                            release();
                                        }
                                    }

                                    @Override
                                    public void onFailure(final BleException exception) {
                                        Logc.e("uu ###############" + " 蓝牙接收0xA090失败 " + exception.getDescription());
                                        bindCallBack.onFailed(device, new Exception(exception.getDescription()));
                                        release();
                                    }

                                };
                                // Registers the data callback on the characteristic selected just
                                // above, then enables its notifications; both run before the
                                // selection is switched to the write characteristic.
                                final ViseBluetooth viseBluetooth = ViseBluetooth.getInstance();
                                viseBluetooth.addDataCallBack(viseBluetooth.getCharacteristic(), dataCallBack);
                                viseBluetooth.enableCharacteristicNotification(dataCallBack, false);
                            }
                        }

                        @Override
                        public void onConnectFailure(BleException exception) {
                            Logc.e("uu ###############" + " 蓝牙连接失败 " + exception.getDescription());
                            bindCallBack.onFailed(device, new Exception(exception.getDescription()));
                            release();
                        }

                        @Override
                        public void onDisconnect(String devAddress) {
                            Logc.i("uu###############" + " 蓝牙断开");
                        }

                    };
                    ViseBluetooth viseBluetooth = ViseBluetooth.getInstance();
                    viseBluetooth.connect(belDetailBean.getDev(), false, connectCallback);
                }
                // Emitted right after connect is requested, without waiting for the connection
                // result.
                subscriber.onNext(bindBean);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 停止蓝牙扫描
     */
    @Override
    public void stopScan() {
        // Stopping the scan also disconnects, so calling stopScan during a bind drops the
        // connection that bind is using.
        if (periodScanCallback != null) {
            ViseBluetooth.getInstance().stopScan(periodScanCallback);
        }
        ViseBluetooth.getInstance().disconnect();

    }

    /**
     * 释放资源
     */
    private void release() {
        // Shared cleanup for stopBind and for every bind success and failure path.
        ViseBluetooth.getInstance().clear();
    }

    /**
     * 停止绑定
     */
    @Override
    public void stopBind() {
        release();
    }

    /**
     * 蓝牙扫描
     */
    private void bleScan() {

        // The service UUID is passed to startScan so only advertisers of that service are
        // reported.
        final UUID serviceUuid = UUID.fromString(SERIAL_DATA_SERVICE_UUID);

        // Per-scan device list: onDeviceFound adds filtered devices and scanTimeout reads them
        // back.
        final BluetoothLeDeviceStore bluetoothLeDeviceStore = new BluetoothLeDeviceStore();
        discoverHashtable.clear();

        ViseBluetooth.getInstance().setScanTimeout(BLE_TIME_OUT);
        ViseBluetooth.getInstance().startScan(periodScanCallback = new PeriodScanCallback() {
            @Override
            public void scanTimeout() {
                // At timeout an empty store ends the scan with a failure and no discovery
                // callback.
                List<BluetoothLeDevice> deviceList = bluetoothLeDeviceStore.getDeviceList();
                if (deviceList == null || deviceList.size() == 0) {
                    notifyBleScanFailed("ble deviceList null");
                    return;
                }
                List<BelDetailBean> devices = new ArrayList<>();

                for (int i = 0; i < deviceList.size(); i++) {
                    BluetoothLeDevice bluetoothDevice = deviceList.get(i);
                    if (bluetoothDevice == null || bluetoothDevice.getDevice() == null)
                        continue;
                    byte[] scanRecord = null;
                    // The raw scan record is passed to parse only when the template's moduleId is
                    // 64; otherwise parse receives null.
                    if (device != null && device.getModuleId() == 64) {
                        scanRecord = bluetoothDevice.getScanRecord();
                    }
                    BelDetailBean belDetailBean = new BelDetailBean().parse(bluetoothDevice.getDevice(), bluetoothDevice.getRssi(), scanRecord);
                    // A stricter second check than onFilter: the name must encode exactly the
                    // template's type id and subtype id.
                    if (parseDeviceType(belDetailBean, belDetailBean.getName())) {
                        devices.add(belDetailBean);
                        /*转换成DeviceProductBean并按mac保存*/
                        DeviceProductBean probean = parseData(belDetailBean);
                        // Stored under the uppercase MAC, so two sightings of one device yield one
                        // result.
                        if (probean != null)
                            discoverHashtable.put(probean.getDeviceMacAddr().toUpperCase(), probean);
                    }
                }
                // Reports whatever the table holds, or a failure if nothing matched.
                scanSucess();
                Logc.i("uu #### scanTimeout" + devices);
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
                if (bluetoothLeDeviceStore == null || bluetoothLeDevice == null) return;
                byte[] scanRecord = null;
                if (device != null && device.getModuleId() == 64) {
                    scanRecord = bluetoothLeDevice.getScanRecord();
                    Logc.i("uu onDeviceFound ScanRecord:" + ByteUtils.toHexString(scanRecord));
                }
                // onFilter decides whether this device is kept for the timeout step; the bean
                // parsed here is used only for filtering and then dropped.
                boolean filter = onFilter(new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), scanRecord));
                if (filter) {
                    bluetoothLeDeviceStore.addDevice(bluetoothLeDevice);
                }
                Logc.i("uu#### BleDevice.onDeviceFound:" + bluetoothLeDevice.getName() + " " + bluetoothLeDevice.getAddress() + " filter:" + filter + " list:" + bluetoothLeDeviceStore.getDeviceList().size());
            }

            @Override
            public void onScanFail(String message) {
                notifyBleScanFailed(message);
            }
        }, serviceUuid);

    }

    /**
     * 通知蓝牙扫描失败
     *
     * @param errorMsg
     */
    public void notifyBleScanFailed(String errorMsg) {
        // Does nothing when no discovery callback was set.
        if (onDiscovercallback != null)
            onDiscovercallback.onScanFailed(new Exception(errorMsg));
    }

    /**
     * 从广播名称中解析设备类型和子类型，并判断是否与当前设备一致
     *
     * @param belDetailBean
     * @param name
     */
    private boolean parseDeviceType(BelDetailBean belDetailBean, String name) {
        if (TextUtils.isEmpty(name)) return false;
        // The part after the first underscore must have at least 6 characters. Its first four are
        // a hex product code and the character at index 5 is a hex subtype; index 4 is skipped.
        // For "X_01A2B3", "01A2" becomes "418" and "3" becomes "3".
        String[] split = name.split("_");
        if (split != null && split.length > 1) {
            String typeName = split[1];
            if (typeName.length() < 6) {
                return false;
            }
            String productCode = typeName.substring(0, 4);
            String subdevId = typeName.substring(5, 6);
            String productCode_16 = "";
            String subdevId_16 = "";
            try {
                productCode_16 = String.valueOf(Integer.parseInt(productCode, 16));
                subdevId_16 = String.valueOf(Integer.parseInt(subdevId, 16));
                belDetailBean.setDevTypeId(productCode_16);
                belDetailBean.setDevSubTypeId(subdevId_16);

                // The decimal ids are stored on the bean before comparing, so the bean is updated
                // even when the result is false. Any parse or lookup exception also yields false.
                if (device.getDeviceTypeId() == Integer.valueOf(productCode_16) && device.getDeviceSubtypeId() == Integer.valueOf(subdevId_16))
                    return true;
                else return false;
            } catch (Exception e) {
                Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== parseDeviceType:" + name + " exception:" + e.getMessage());
                return false;
            }

        }
        return false;
    }

    /**
     * 将扫描到的蓝牙设备信息解析成DeviceProductBean
     *
     * @return
     */
    private DeviceProductBean parseData(BelDetailBean belDetailBean) {
        if (belDetailBean == null) return null;
        DeviceProductBean devItem;
        // Cloning the template carries its fields into each result, and the BLE-derived fields are
        // then overwritten; without a template a blank bean is used.
        if (device == null) {
            devItem = new DeviceProductBean();
        } else {
            devItem = device.clone();
        }
        String deviceId = belDetailBean.getName();
        String address = belDetailBean.getMac();
        String devTypeId = belDetailBean.getDevTypeId();
        String devSubTypeId = belDetailBean.getDevSubTypeId();
        String brandId = belDetailBean.getBrandId();
        belDetailBean.getDeviceCode();
        int signal = belDetailBean.getSignal();

        devItem.setDeviceMacAddr(address);
        devItem.setBleBean(belDetailBean);
        devItem.setSignal(signal);
        if (!TextUtils.isEmpty(devTypeId))
            devItem.setDeviceTypeId(Integer.valueOf(devTypeId));
        if (!TextUtils.isEmpty(devSubTypeId))
            devItem.setDeviceSubtypeId(Integer.valueOf(devSubTypeId));
        // The advertised name is stored as the product code.
        devItem.setProductCode(deviceId);
        devItem.setBindType(2);

        //换算brandId
        if (TextUtils.isEmpty(brandId)) {
            devItem.setBrandId(1);
        } else {
            int bid = Integer.valueOf(brandId);
            bid = bid == 0 ? 1 : bid;
            devItem.setBrandId(bid);
        }
        return devItem;
    }

    /**
     * 通知扫描结果
     */
    private void scanSucess() {
        // onScanFinish is reached only when the table holds at least one device; an empty table
        // reports a failure and no finish.
        if (discoverHashtable != null && discoverHashtable.size() > 0) {
            // The table's values are copied into an array sized to the current count before being
            // handed to onDiscover.
            DeviceProductBean[] devices = new DeviceProductBean[discoverHashtable.size()];
            discoverHashtable.values().toArray(devices);
            if (devices.length > 0 && onDiscovercallback != null) {
                Logc.i("uu#### BleDevice.scanSucess:" + discoverHashtable.toString());
                onDiscovercallback.onDiscover(devices);
            } else {
                Logc.i("uu#### ble devices.length <= 0 or onDiscovercallback is null");
                notifyBleScanFailed("ble devices.length <= 0 or onDiscovercallback is null");
            }
            if (onDiscovercallback != null)
                onDiscovercallback.onScanFinish();
        } else {
            Logc.i("uu#### notifyDevice.discoverHashtable is empty");
            notifyBleScanFailed("discoverHashtable is empty");
        }
    }

    /**
     * BLE发现设备时过滤  厂家ID + 类型ID
     */
    public boolean onFilter(BelDetailBean belDetailBean) {
        if (belDetailBean == null) return false;
        // Called for its side effect of writing type ids onto the bean; its boolean result is
        // ignored here.
        parseDeviceType(belDetailBean, belDetailBean.getName());

        if (TextUtils.isEmpty(belDetailBean.getVendorNumber()))
            return false;
        // Accepts only vendor number "65535". Either the type id or the subtype id must match,
        // which is looser than parseDeviceType's check on both. The name must start with the
        // template's radio cast name, ignoring case: prefix "abc" accepts "ABC_..." and rejects
        // "XABC_...".
        if (belDetailBean.getVendorNumber().equalsIgnoreCase(String.valueOf(65535))) {
            if (device != null && (belDetailBean.getDevTypeId().equalsIgnoreCase(String.valueOf(device.getDeviceTypeId()))
                    || (belDetailBean.getDevSubTypeId().equalsIgnoreCase(String.valueOf(device.getDeviceSubtypeId()))))) {
                //厂商码+设备号相同并不代表一定是一样设备 还需要判断 名称前缀
                String productCode = belDetailBean.getName();
                String radioCastName = device.getRadioCastName();
                if ((!TextUtils.isEmpty(productCode)) && (!TextUtils.isEmpty(radioCastName)) && productCode.toUpperCase().startsWith(radioCastName.toUpperCase())) {
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * 获取WiFi及服务器信息并封装成包体数据
     */
    private byte[] packageBody() {
        // Without server info the payload is just the Wi-Fi body built from the bind code, SSID
        // and password.
        byte[] wiFiInFoBody = Utils.getWiFiInFoBody(randomString, mSsidBean.getSsid(), mSsidBean.getPass());
        ServerInfoBean serverInfoBean = HeTBindApi.getInstance().getBindApi().getServerBean();
        if (serverInfoBean == null) {
            return wiFiInFoBody;
        }
        String[] serverIps = serverInfoBean.getServerIp().split("\\.");

        byte[] ipArray = {(byte) (Integer.parseInt(serverIps[0]) & 0xff),
                (byte) (Integer.parseInt(serverIps[1]) & 0xff),
                (byte) (Integer.parseInt(serverIps[2]) & 0xff),
                (byte) (Integer.parseInt(serverIps[3]) & 0xff)};

        byte[] portArary = ByteUtils.short2bytes(serverInfoBean.getServerPort());

        // The buffer is exactly six bytes longer than the Wi-Fi body, for the 4 IP bytes and 2
        // port bytes. array() returns the whole backing array, so flip has no effect on the
        // result.
        ByteBuffer byteBuffer = ByteBuffer.allocate(wiFiInFoBody.length + 6);
        byteBuffer.put(wiFiInFoBody);
        byteBuffer.put(ipArray);
        byteBuffer.put(portArary);
        byteBuffer.flip();
        wiFiInFoBody = byteBuffer.array();
        return wiFiInFoBody;
    }

    /**
     * 对要通过蓝牙发送的命令报文按照20个字节进行分包
     */
    protected Queue<DataInfo> splitPacketFor20Byte(byte[] packet) {
        // Splits in order into 20-byte pieces plus one shorter tail: 45 bytes gives 20, 20 and 5.
        // A null packet gives an empty queue; a zero-length packet gives one empty piece because
        // the do-while body runs once.
        Queue<DataInfo> dataInfoQueue = new LinkedList<DataInfo>();
        if (packet == null)
            return dataInfoQueue;
        int off = 0;
        do {
            // The remainder is copied on every pass, but only the final piece of 20 bytes or fewer
            // is taken from this copy; full pieces are copied straight from the packet.
            byte[] tempPacket = new byte[packet.length - off];
            byte[] singlePacket;
            System.arraycopy(packet, off, tempPacket, 0, packet.length - off);
            if (tempPacket.length <= 20) {
                singlePacket = new byte[tempPacket.length];
                System.arraycopy(tempPacket, 0, singlePacket, 0, tempPacket.length);
                off += tempPacket.length;
            } else {
                singlePacket = new byte[20];
                System.arraycopy(packet, off, singlePacket, 0, 20);
                off += 20;
            }
            DataInfo dataInfo = new DataInfo();
            dataInfo.setData(singlePacket);
            dataInfo.setDataType(DataInfo.DataType.SEND);
            dataInfoQueue.offer(dataInfo);
        } while (off < packet.length);
        return dataInfoQueue;
    }

    /**
     * 将分好的数据包逐个发送，每包间隔1秒
     *
     * @param dataInfoQueue
     */
    private void belSendPiecePack(final OnBindCallBack<DeviceProductBean> statusCb, final Queue<DataInfo> dataInfoQueue) {
        // Runs on its own thread so the one-second pauses do not block the notification callback
        // that started it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes each piece and then always waits one second before the next, whatever the
                // write result; three pieces take about three seconds.
                while (!dataInfoQueue.isEmpty()) {
                    DataInfo poll = dataInfoQueue.poll();
                    IBleCallback ibCallback = new IBleCallback<BluetoothGattCharacteristic>() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic, int type) {
                            // The count shown is the number of pieces still queued, since poll
                            // already removed this one.
                            Logc.e("uu===蓝牙发送0x0090数据成功" + " 包数:" + dataInfoQueue.size());
                            if (dataInfoQueue.size() > 0) {
                                Logc.e("uu===分包发送:" + dataInfoQueue.size());
                            }
                        }

                        @Override
                        public void onFailure(final BleException exception) {
                            Logc.e("uu===蓝牙发送0x0090数据失败:" + exception.getDescription());
                            //发送不成功主线程去更新
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed write reports the failure and releases Bluetooth.
                                    // The loop does not check for it and keeps writing any
                                    // remaining pieces.
                                    statusCb.onFailed(device, new Exception(exception.getDescription()));
                                    release();
                                }
                            });
                        }
                    };
                    //发送
                    byte[] b = poll.getData();
                    ViseBluetooth.getInstance().writeCharacteristic(b, ibCallback);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        t.start();
    }
}
