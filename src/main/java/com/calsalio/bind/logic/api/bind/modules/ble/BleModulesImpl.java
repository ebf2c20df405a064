/*
 * Runs one BLE discovery pass for a device template and reports the devices it finds through an
 * IDeviceDiscover callback. initBle checks the hardware and adapter state, then stores the
 * template and parses its broadcast-name rule; startConfig then scans through the ViseBluetooth
 * singleton. Each scan hit is parsed into a BelDetailBean and kept only if onFilter accepts it.
 * When the scan times out, the kept hits are parsed again, turned into cloned DeviceProductBean
 * copies, filled in from BleModuleManager and deduplicated by MAC in discoverHashtable before they
 * are reported. initBle must succeed before startConfig, because filtering and parsing read the
 * device and mRule that it sets.
 */
package com.calsalio.bind.logic.api.bind.modules.ble;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.type.BleModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.api.bind.modules.ble.model.RuleModel;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.utils.ShadowBleActivity;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothbase.model.BluetoothLeDeviceStore;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BleModulesImpl implements BleModuleFactory<DeviceProductBean> {


    protected DeviceProductBean device; // 设备信息
    protected IDeviceDiscover<DeviceProductBean> onDiscovercallback;// 扫描回调
    /**
     * Keyed by the discovered MAC in upper case, so a later hit with the same MAC replaces the
     * earlier one; nothing in this class clears it, so entries stay across scans on the same
     * instance.
     */
    protected Hashtable<String, DeviceProductBean> discoverHashtable = new Hashtable<>(); // 通知多个设备的储存器
    /**
     * Parsed from the template's broadcast name; null when that name is empty or has fewer than
     * four slash-separated parts, and then onFilter and scanSucess take their rule-free paths.
     */
    protected RuleModel mRule;
    private PeriodScanCallback periodScanCallback;
    public final static int BLE_TIME_OUT = 10000;


    @Override
    public boolean initBle(DeviceProductBean device, IDeviceDiscover<DeviceProductBean> callback, Context context) throws Exception {
        // The callback is stored before the hardware check, so it is set even when this method
        // throws or returns false.
        this.onDiscovercallback = callback;
        if (!BleUtil.isSupportBle(AppDelegate.getAppContext())) {
            throw new Exception("本机没有找到蓝牙硬件或驱动");
        }

        // Only when the adapter is on are ViseBluetooth, the template and the rule set up;
        // otherwise ShadowBleActivity is started from the given context, false is returned and
        // device and mRule keep their previous values.
        if (BleUtil.isBleEnable(AppDelegate.getAppContext())) {
            ViseBluetooth.getInstance().init(AppDelegate.getAppContext());
            this.device = device;
            mRule = parseBroadcastName(device);
            return true;
        } else {
            Intent intent = new Intent(context, ShadowBleActivity.class);
            context.startActivity(intent);
            return false;
        }
    }

    /**
     * 权限申请
     */
    protected void processBle() {
        // Asks for coarse location and Bluetooth admin permissions; the result is only logged, so
        // a denial does not stop anything here.
        RxPermissions.getInstance(AppDelegate.getAppContext())
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)
                .subscribe(granted -> {
                    if (granted) {
                        Logc.i("@@@@@@@@@@@@@蓝牙权限:申请成功");
                    } else {
                        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@蓝牙权限:申请失败");
                    }
                });
    }

    @Override
    public int getModuleId() {
        return 1;
    }

    @Override
    public void startConfig() throws Exception {
        // A new store is made on each call to collect the hits that pass onFilter during this
        // scan; scanTimeout reads it when the period ends.
        final BluetoothLeDeviceStore bluetoothLeDeviceStore = new BluetoothLeDeviceStore();
        ViseBluetooth.getInstance().setScanTimeout(BLE_TIME_OUT);

        periodScanCallback = new PeriodScanCallback() {
            @Override
            public void onScanFail(String message) {
                notifyBleScanFailed(message);
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
                if (bluetoothLeDeviceStore != null && bluetoothLeDevice != null) {
                    byte[] rawData = null;
                    // The raw scan record goes to the parser only for BLE bind types whose module
                    // id BleModuleManager does not mark as ancient; otherwise the fields come from
                    // the advertised name alone.
                    if (device != null) {
                        if (BleModuleManager.getInstance().isBle(device.getBindType()) && !BleModuleManager.getInstance().isAncientBle(device.getModuleId())) {
                            rawData = bluetoothLeDevice.getScanRecord();
                        }
                    }
                    BelDetailBean bean = new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), rawData);
                    // Rejected hits are still logged but are not stored.
                    boolean onFilter = onFilter(bean);//过滤广播
                    if (onFilter) {
                        bluetoothLeDeviceStore.addDevice(bluetoothLeDevice);
                    }
                    Logc.i("#### BleDevice.onDeviceFound:" + bluetoothLeDevice.getName() + " " + bluetoothLeDevice.getAddress()
                     + " filter:" + onFilter + " list:" + bluetoothLeDeviceStore.getDeviceList().size());
                }


            }

            @Override
            public void scanTimeout() {
                List<BluetoothLeDevice> deviceList = bluetoothLeDeviceStore.getDeviceList();
                // No hit passed the filter during the period, so the scan is reported as failed
                // and scanSucess is never reached.
                if (deviceList == null || deviceList.size() == 0) {
                    notifyBleScanFailed("ble deviceList null");
                    return;
                }
                List<BelDetailBean> results = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    BluetoothLeDevice bluetoothLeDevice = deviceList.get(i);
                    if (bluetoothLeDevice != null && bluetoothLeDevice.getDevice() != null) {
                        byte[] rawData = null;
                        // Each stored hit is parsed again here, but the scan record is included
                        // only when the template's module id is 16, so for other modules the ids
                        // come from the name, even if onDeviceFound used the record.
                        if (device != null) {
                            if (device.getModuleId() == 16) {
                                rawData = bluetoothLeDevice.getScanRecord();
                            }
                        }
                        BelDetailBean info = new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), rawData);
                        results.add(info);
                    }
                }
                Logc.i("#### scanTimeout" + results);
                scanSucess(results);

            }
        };
        ViseBluetooth.getInstance().startScan(periodScanCallback);

    }

    @Override
    public void stopConfig() {
        // stopScan is called only after startConfig has created the callback; disconnect runs
        // either way.
        if (periodScanCallback != null) {
            ViseBluetooth.getInstance().stopScan(periodScanCallback);//停止扫描
        }
        ViseBluetooth.getInstance().disconnect();//断开连接
    }

    protected void release() {
        ViseBluetooth.getInstance().clear();
    }


    // 搜索失败
    public void notifyBleScanFailed(String msg) {
        if (onDiscovercallback != null) {
            onDiscovercallback.onScanFailed(new Exception(msg));
        }
    }

    // 开始扫描
    public void notifyBleScan() {
        if (onDiscovercallback != null) {
            onDiscovercallback.onStartScan();
        }
    }

    // 蓝牙连接
    @Override
    public void connect(IBindStatusCallback<DeviceProductBean> configStatusCallBack, DeviceProductBean deviceProductBean) {
        // No link is opened: the same bean is reported as a success straight away.
        configStatusCallBack.onSucess(deviceProductBean);
    }

    protected void scanSucess(List<BelDetailBean> results) {
        if (results == null) {
            return;
        }
        for (BelDetailBean belDetail : results) {
            if (belDetail == null) {
                continue;
            }
            //进行必要的过滤
            if (mRule != null && mRule.getNomac() == 0) {
                // With a rule whose nomac field is 0, every MAC is set to the same
                // twelve-character value, so all devices share one key in discoverHashtable and
                // only the last one put survives.
                belDetail.setMac("FFFFFFFFFFFF");
            }
            DeviceProductBean d = parseData(belDetail);

            if (d == null) {
                continue;
            }
            // For BLE-mode beans, getDeviceInfo returns null when BleModuleManager has no entry
            // for the type id, and those devices are dropped.
            if (getDeviceInfo(d) == null) {
                continue;
            }
            discoverHashtable.put(d.getDeviceMacAddr().toUpperCase(), d);

            //只取一个设备
            if (mRule != null && mRule.getType() == 0) {
                // A rule type of 0 stops after the first device that reaches the table; any other
                // type, or no rule, keeps them all.
                break;
            }
        }

        Logc.i("#### result:" + results.toString());
        // Runs even when every result was skipped; notifyDevice then reports a failure.
        notifyDevice();
    }

    protected DeviceProductBean getDeviceInfo(DeviceProductBean d) {
        // Only BLE-mode beans are looked up and get a product name and icon; other bind modes pass
        // through unchanged.
        if (d.getBindMode() == BindMode.BLE) {
            DeviceTypeIdBean device = BleModuleManager.getInstance().getDevice(d.getDeviceTypeId());

            if (device == null) {

                return null;
            } else {
                d.setProductName(device.getDeviceTypeName());
                d.setProductIcon(device.getDeviceIcon());
            }


        }


        return d;
    }

    protected void notifyDevice() {
        if (discoverHashtable != null && discoverHashtable.size() > 0) {
            // The values are copied into an array so the callback gets all devices collected so
            // far in one snapshot.
            DeviceProductBean[] devices = new DeviceProductBean[discoverHashtable.size()];
            discoverHashtable.values().toArray(devices);
            if (devices.length > 0 && onDiscovercallback != null) {
                Logc.i("#### BleDevice.scanSucess:" + discoverHashtable.toString());
                onDiscovercallback.onDiscover(devices);
            } else {
                Logc.i("#### ble devices.length <= 0 or onDiscovercallback is null" + discoverHashtable.toString());
                notifyBleScanFailed("ble devices.length <= 0 or onDiscovercallback is null");
            }
            // onScanFinish follows whenever the table had entries; the empty-table branch only
            // reports a failure and never calls it.
            if (onDiscovercallback != null) {
                onDiscovercallback.onScanFinish();
            }
        } else {
            Logc.i("#### notifyDevice.discoverHashtable is empty " + discoverHashtable.toString());
            notifyBleScanFailed("discoverHashtable is empty");
        }
    }


    /**
     * 解析数据
     *
     * @param belDetail
     * @return
     */
    protected DeviceProductBean parseData(BelDetailBean belDetail) {
        if (null == belDetail) {
            return null;
        }
//设备信息
        String name;  //广播名
        String mac;// MAC地址;
        String devTypeId; //设备类型
        String devSubTypeId; //设备子类型
        String brandId = "";

        // Each result starts as a clone of the template, so any field not set below keeps the
        // template's value.
        DeviceProductBean d = null;
        if (null == device) {
            d = new DeviceProductBean();
        } else {
            d = device.clone();
        }
        if (belDetail.isHetDevice()) {
            name = belDetail.getName();
        } else {
            name = belDetail.getName();
        }
        mac = belDetail.getMac();
        devTypeId = belDetail.getDevTypeId();
        devSubTypeId = belDetail.getDevSubTypeId();
        brandId = belDetail.getBrandId();
        String deviceCode = belDetail.getDeviceCode();
        int signal = belDetail.getSignal();

        d.setDeviceMacAddr(mac);
        d.setBleBean(belDetail);

        d.setSignal(signal);

        // Type, subtype, product code, bind type and brand are filled only when the template's
        // bind mode is BLE; MAC, bean and signal are set in every mode.
        if (device.getBindMode() == BindMode.BLE) {
            //蓝牙获取广播的TypeId
            if (!TextUtils.isEmpty(devTypeId)) {

                try {

                    d.setDeviceTypeId(Integer.valueOf(devTypeId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    // A non-numeric type id becomes -1, while a non-numeric subtype id leaves the
                    // subtype cloned from the template.
                    d.setDeviceTypeId(-1);
                }

            }

            //蓝牙获取广播的SubTypeId
            if (!TextUtils.isEmpty(devSubTypeId)) {
                try {
                    d.setDeviceSubtypeId(Integer.valueOf(devSubTypeId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            d.setProductCode(name);

            d.setBindType(2);
            // A missing brand id defaults to 1, and 0 is also mapped to 1: "0" gives 1, "7" gives
            // 7.
            if (TextUtils.isEmpty(brandId)) {
                d.setBrandId(1);

            } else {
                int i = Integer.valueOf(brandId);
                i = i == 0 ? 1 : i;
                d.setBrandId(i);


            }

        }


        return d;
    }

    public boolean onFilter(BelDetailBean belDetail) {

        if (belDetail == null) {
            return false;
        }
        // With a rule, version 0 needs both the type and subtype ids to match the template as
        // strings, ignoring case, and version 1 needs the advertised name to start with the rule's
        // pattern; any other version rejects every hit.
        if (mRule != null) {
            int version = mRule.getVersion();

            if (version == 0) {
                // Example: a template with type 12 and subtype 3 matches the lower-cased name
                // "het-abc-12-3", which parses to "12" and "3".
                if (device != null && String.valueOf(device.getDeviceTypeId()).equalsIgnoreCase(belDetail.getDevTypeId()) && String.valueOf(device.getDeviceSubtypeId()).equalsIgnoreCase(belDetail.getDevSubTypeId())) {
                    return true;
                }
            } else if (version == 1) {
                String broadcastpattern = mRule.getBroadcastpattern();
                if (broadcastpattern != null && Utils.startWith(belDetail.getName(), broadcastpattern)) {
                    return true;
                }
            }


        } else {

            if (device != null) {

                boolean bBleType = String.valueOf(device.getDeviceTypeId()).equalsIgnoreCase(belDetail.getDevTypeId());
                boolean bBleSubType = String.valueOf(device.getDeviceSubtypeId()).equalsIgnoreCase(belDetail.getDevSubTypeId());
                boolean bType = bBleType && bBleSubType;
                // Without a rule, a BLE-mode template accepts every hit whatever its ids; other
                // modes need both the type and subtype ids to match.
                boolean bBleDeviceFilter = device.getBindMode() == BindMode.BLE;
                boolean matchRule = bType || bBleDeviceFilter;

                if (matchRule) {
                    return true;
                }
            }

        }


        return false;
    }

    /**
     * 解析广播名
     *
     * @param d
     * @return
     */
    protected RuleModel parseBroadcastName(DeviceProductBean d) {
        if (null == d) {
            return null;
        }
        String rule = d.getRadioCastName();
        if (null == rule || rule.equalsIgnoreCase("")) {

            return null;
        }

        // The limit of 4 keeps any further slashes in the pattern: "1/0/1/ab/c" gives version 1,
        // type 0, nomac 1 and pattern "ab/c".
        String[] rules = rule.split("/", 4);
        RuleModel ruleModel = null;
        // With fewer than four parts, ruleModel stays null, the same as having no rule.
        if (rules.length > 3) {
            ruleModel = new RuleModel();
            String v = rules[0];// 规则版本
            String t = rules[1];//0:仅扫描设备一个 1:扫描多个设备
            String n = rules[2];//0:不匹配
            String b = rules[3];//广播名关键字

            // A field that Utils.isNum rejects falls back to 0, so "x/1/1/ab" is treated as rule
            // version 0.
            int version = Utils.isNum(v) ? Integer.valueOf(v) : 0;
            int type = Utils.isNum(t) ? Integer.valueOf(t) : 0;
            int nomac = Utils.isNum(n) ? Integer.valueOf(n) : 0;
            ruleModel.setVersion(version);
            ruleModel.setType(type);
            ruleModel.setNomac(nomac);
            ruleModel.setBroadcastpattern(b);
            Logc.i(ruleModel.toString());


        }

        return ruleModel;
    }


}
