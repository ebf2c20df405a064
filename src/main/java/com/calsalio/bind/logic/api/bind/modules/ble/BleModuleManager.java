/*
 * Holds Bluetooth module id constants and static checks that classify a module id or bind mode. It
 * also keeps a lazily created singleton holding a device list and a module-id-to-device map, which
 * callers fill through setDevices and addMap. startBleBind builds a bind-request bean and starts
 * the given activity with it, first asking for location and Bluetooth-admin permissions on Android
 * 6.0 and later.
 */
package com.calsalio.bind.logic.api.bind.modules.ble;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙管理器
 */
public class BleModuleManager {

    /**
     * These are the values isAncientBle and isOldBle compare against; BLE_OPEN_MODULE_ID shares
     * 0x1F with HET_BT2541 below.
     */
    public static final int BLE_OLD_MODULE_ID = 0x01;
    public static final int BLE_NEW_MODULE_ID = 0x10;
    public static final int BLE_OPEN_MODULE_ID = 0x1F;
    public static final int BLE2_0_MODULE_ID = 0x1A;

    /**
     * Pairs each named module with its numeric id, read back through getId; the ids run from 0x1F
     * to 0x24 in declaration order.
     */
    public enum BluetoothModuleId {
        HET_BT2541(0x1F),
        HET_BC1010(0x20),
        HET_BN51822(0x21),
        HET_BT2640(0x22),
        HET_BC1024(0x23),
        HET_BN52832(0x24);

        private int id;

        BluetoothModuleId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance, so
     * another thread cannot see the reference before the constructor's field writes.
     */
    private static volatile BleModuleManager instance;

    public static BleModuleManager getInstance() {
        if (instance == null) {
            synchronized (BleModuleManager.class) {
                // The second check, inside the lock, stops two threads that both passed the first
                // check from creating two instances.
                if (instance == null) {
                    instance = new BleModuleManager();
                }
            }
        }
        return instance;
    }

    private List<DeviceTypeIdBean> devices = new ArrayList<>();
    /**
     * Keyed by module id: addMap overwrites an earlier entry with the same id, and getDevice
     * returns null for an id never added.
     */
    private HashMap<Integer, DeviceTypeIdBean> deviceMap = new HashMap<>();

    /**
     * 是否是蓝牙绑定模式
     */
    public static boolean isBle(int mode) {
        // Relies on mode being the ordinal of a BindMode constant, so reordering BindMode's
        // constants changes which int counts as BLE.
        return mode == BindMode.BLE.ordinal();
    }

    public static final int BLE_WIFI_MODULE_ID = 0x40;

    /**
     * 是否是蓝牙wifi一体化scoket模块
     */
    public static boolean isBleWiFi(int moduleId) {

        if (moduleId == BLE_WIFI_MODULE_ID) {
            return true;
        }
        return false;
    }

    /**
     * 是否是古老的蓝牙模块
     */
    public static boolean isAncientBle(int moduleId) {
        // Narrower than isOldBle: 0x10 (BLE_NEW_MODULE_ID) gives false here but true there.
        if (moduleId == BLE_OLD_MODULE_ID || moduleId == BLE2_0_MODULE_ID) {
            return true;
        }
        return false;
    }


    /**
     * Both branches build the same bean (old module id, BLE mode, bind type 2) stored under
     * extraString, so a change to one must be made in the other.
     */
    public static void startBleBind(final Context context, final Class intentClzz, final String extraString) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //请求定位和蓝牙权限，申请成功后跳转到绑定页面
            RxPermissions.getInstance(context)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)
                    .subscribe(granted -> {

                        // On denial only an error is logged; no activity starts and the caller is
                        // not told.
                        if (granted) {
                            //权限申请成功，跳转到绑定页面
                            Logc.i("@@@@@@@@@@@@@蓝牙权限:" + "申请成功");
                            DeviceProductBean deviceProductBean = new DeviceProductBean();
                            deviceProductBean.setModuleId(BleModuleManager.BLE_OLD_MODULE_ID);
                            deviceProductBean.setBindMode(BindMode.BLE);
                            deviceProductBean.setBindType(2);
                            Intent intent = new Intent(context, intentClzz);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(extraString, deviceProductBean);
                            intent.putExtras(bundle);
                            context.startActivity(intent);

                        } else {

                            //权限申请失败
                            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@蓝牙权限:" + "申请失败");

                        }
                    });
        } else {

            DeviceProductBean deviceProductBean = new DeviceProductBean();
            deviceProductBean.setModuleId(BleModuleManager.BLE_OLD_MODULE_ID);
            deviceProductBean.setBindMode(BindMode.BLE);
            deviceProductBean.setBindType(2);
            Intent intent = new Intent(context, intentClzz);
            Bundle bundle = new Bundle();
            bundle.putSerializable(extraString, deviceProductBean);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the live list, not a copy, so callers' changes show up in this singleton.
     */
    public List<DeviceTypeIdBean> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceTypeIdBean> devices) {
        this.devices = devices;
    }

    public void addMap(int moduleId, DeviceTypeIdBean deviceTypeIdBean) {
        deviceMap.put(moduleId, deviceTypeIdBean);
    }

    public DeviceTypeIdBean getDevice(int moduleId) {
        return deviceMap.get(moduleId);
    }

    /**
     * Returns the live map as a raw Map, so entries put through it bypass addMap's typing.
     */
    public Map getMap() {
        return deviceMap;
    }

    /**
     * 判断是否是旧的bluetooth模块
     */
    public static boolean isOldBle(int moduleId) {
        if (moduleId == BLE_OLD_MODULE_ID || moduleId == BLE_NEW_MODULE_ID || moduleId == BLE2_0_MODULE_ID) {
            return true;
        }
        return false;
    }
}
