/*
 * ActiveAndroid model of a hot product row, with extra in-memory fields for one scan (scan result,
 * port, IP, MAC, signal, bind state) that are not columns. A static list caches all rows:
 * getDeviceHotTypes loads it once, setHotDevices replaces it and getHotDevices reads it without
 * loading. compareTo orders beans by bind state, and clone copies through super.clone.
 */
package com.calsalio.bind.logic.bean.device;

import android.net.wifi.ScanResult;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * that is not a DeviceHotProductBean.
 */
@Table(name = "devicehotproductbean")
public class DeviceHotProductBean extends Model implements Serializable, Cloneable ,Comparable {


    /**
     * Loads all rows in random order on first call and keeps that list. The order stays fixed
     * until setHotDevices replaces the cache.
     */
    public static List<DeviceHotProductBean> getDeviceHotTypes() {
        // Double-checked locking on the volatile field: only one thread runs the query, and the
        // others then see the finished list.
        if (hotDevices == null) {
            synchronized (DeviceHotProductBean.class) {
                if (hotDevices == null) {
                    // Unlike DeviceAllDataBean.getData, query errors here are not caught.
                    hotDevices = new Select().from(DeviceHotProductBean.class).orderBy("RANDOM()").execute();
                }
            }
        }
        // The caller gets the cached list itself, so changes to it are seen by every later caller
        // until setHotDevices replaces it.
        return hotDevices;
    }

    /**
     * volatile so the unlocked reads in getDeviceHotTypes and getHotDevices see a list stored
     * under the class lock.
     */
    private static volatile List<DeviceHotProductBean> hotDevices;


    @Column
    private int productId;
    @Column
    private int deviceSubtypeId;
    @Column
    private int developerId;
    @Column
    private int deviceTypeId;
    @Column
    private int productVersion;
    @Column
    private String productIcon;
    @Column
    private String productName;
    @Column
    private String productCode;
    @Column
    private String deviceKey;
    @Column
    private int bindType;
    @Column
    private int devSubKeyId;
    @Column
    private int mode;
    @Column
    private int status;


    @Column
    private int moduleId;


    @Column
    private int mergeComm;//0:不融合1:融合

    @Column
    private int isCombine;

    /**
     * transient, so Java serialization drops the scan result and a deserialized bean has it null;
     * it is not a column either.
     */
    private transient ScanResult scanResult;

    private int port;

    /** The device's broadcast (hot spot) name, which also keys its AP password. */
    @Column
    private String radioCastName;

    public String getRadioCastName() {
        return radioCastName;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }



    @Column
    private String remark;
    @Column
    private String hotId;
    @Column
    private String createTime;
    @Column
    private long modifyTime;
    @Column
    private String appId;
    @Column
    private  String orderNum;

    private String ip;
    private String deviceMacAddr;
    /**
     * Every instance starts with 1 until setBrandId changes it.
     */
    private int brandId = 1;


    private int protocolVersion; //协议版本号
    private int signal;  // 信号强度
    private String deviceId; // 设备唯一ID

    /**
     * Drives compareTo and is not saved, so a bean loaded from the table reads false until
     * setIsBind.
     */
    private boolean isBind;

    public int getMergeComm() {
        return mergeComm;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void setMergeComm(int mergeComm) {
        this.mergeComm = mergeComm;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setDeviceSubtypeId(int deviceSubtypeId) {
        this.deviceSubtypeId = deviceSubtypeId;
    }

    public void setDeveloperId(int developerId) {
        this.developerId = developerId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setProductVersion(int productVersion) {
        this.productVersion = productVersion;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * Reading the subtype can change the field, and since it is a column, saving the bean after a
     * read stores the narrowed number.
     */
    public int getDeviceSubtypeId() {

        // Writes back to the field, so the stored value changes on first read. For example, 11005
        // becomes 5, 12345 becomes 1345 and then 345, and 1500 becomes 500. Values up to 1000 are
        // unchanged.
        if (deviceSubtypeId > 11000) {
            // Only values above 11000 take this step; 0 and negative values pass both tests
            // unchanged.
            deviceSubtypeId = deviceSubtypeId - 11000;
        }
        if (deviceSubtypeId > 1000) {
            // Afterwards the value is at most 1000: exactly 1000 is kept, while 2000 becomes 0.
            deviceSubtypeId %= 1000;
        }
        return deviceSubtypeId;
    }

    public int getDeveloperId() {
        return developerId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public int getBindType() {
        return bindType;
    }

    public int getDevSubKeyId() {
        return devSubKeyId;
    }

    public void setDevSubKeyId(int devSubKeyId) {
        this.devSubKeyId = devSubKeyId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsCombine() {
        return isCombine;
    }

    public void setIsCombine(int isCombine) {
        this.isCombine = isCombine;
    }

    public String getHotId() {
        return hotId;
    }

    public void setHotId(String hotId) {
        this.hotId = hotId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public static List<DeviceHotProductBean> getHotDevices() {
        // Returns the cache without loading it, so this is null before getDeviceHotTypes or
        // setHotDevices.
        return hotDevices;
    }

    /**
     * Uses the same class lock as the load in getDeviceHotTypes; setting null makes the next
     * getDeviceHotTypes query the table again.
     */
    public static synchronized void setHotDevices(List<DeviceHotProductBean> hotDevices) {
        DeviceHotProductBean.hotDevices = hotDevices;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getIp() {

        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceMacAddr() {
        return deviceMacAddr;
    }

    public void setDeviceMacAddr(String deviceMacAddr) {
        this.deviceMacAddr = deviceMacAddr;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }

    @Override
    public DeviceHotProductBean clone() {
        DeviceHotProductBean o = null;
        try {
            // Returns null only if super.clone throws.
            o = (DeviceHotProductBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int compareTo(Object another) {
        // Unbound beans sort before bound ones; beans in the same bind state compare equal.
        boolean otherBind = ((DeviceHotProductBean)another).isBind();
        // Example: a bound bean compared with an unbound one returns 1, so a stable sort such as
        // Collections.sort puts it after and keeps each group in its previous order.
        if (isBind == otherBind)
        {
           return 0;
        }
        return isBind ? 1 : -1;
    }
}
