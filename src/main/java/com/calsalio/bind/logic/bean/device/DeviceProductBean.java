/*
 * Holds one device product's identity, binding and connection data, and persists only the fields
 * marked @Column into the deviceproductbean table through ActiveAndroid. The other fields, such as
 * the BLE detail, MAC, IP, port and bind flag, exist only on the object during a scan and bind
 * run, and scanResult is also dropped by Java serialization. BindApi fills and reads the object as
 * it binds: it stores the fetched AP password and router, switches on the module type and reads a
 * DeviceBean from the untyped object slot. Sorting puts unbound beans first, and reading the
 * subtype may rewrite it in place.
 */
package com.calsalio.bind.logic.bean.device;

import android.net.wifi.ScanResult;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.constant.BindMode;

import java.io.Serializable;

/**
 * ActiveAndroid maps this class to the deviceproductbean table, so changing the table name or a
 * column name changes where existing rows are read from.
 */
@Table(name = "deviceproductbean")
public class DeviceProductBean extends Model implements Serializable, Cloneable, Comparable {
    //设备的几大属性
    @Column
    private int developerId;

    @Column
    private int deviceTypeId;

    /**
     * These two nested beans are stored under explicit column names, so renaming either Java field
     * leaves its column unchanged.
     */
    @Column(name = "deviceTypeIdBean")
    private DeviceTypeIdBean deviceTypeIdBean;
    @Column(name = "deviceBrandBean")
    private DeviceBrandBean deviceBrandBean;

    @Column
    private int productId;
    @Column
    private int deviceSubtypeId;
    @Column
    private int productVersion;

    @Column
    private String productIcon;
    @Column
    private String productName;
    @Column
    private String productCode;//设备识别码

    @Column
    private String deviceKey;
    /**
     * BindApi.startScan treats the device as Bluetooth when BleModuleManager.isBle accepts this
     * value or it equals 2, and dobind skips switchToBindStep when isBle accepts it.
     */
    @Column
    private int bindType;
    /**
     * Selects the bind path in BindApi: ApModuleManager.containsAp triggers an AP password fetch
     * before binding, and the old-BLE and BLE-WiFi checks choose between bleBindBiz and
     * bleBindBiznew; qrbind with a context forces it to 1.
     */
    @Column
    private int moduleId;

    @Column
    private String createTime;
    @Column
    private long modifyTime;

    @Column
    private String brandName;

    @Column
    private String brandIcon;

    private BelDetailBean bleBean;
    private String deviceMacAddr;

    private String deviceId;

    // 额外标识
    private boolean isBind;
    private String bindCode;
    private String imei;
    private int port;
    private String ip;

    private int signal;
    /**
     * dobind switches on this value of the bean returned by ModuleManager, so a null here makes
     * that switch throw NullPointerException.
     */
    private ModuleType moduleType;

    private int protocolVersion;
    /**
     * Filled by BindApi.bind from the server value looked up by radioCastName, only for AP modules
     * and only when the lookup returns a bean.
     */
    @Column
    private String apPassword;
    private String apSsid;

    /**
     * Untyped payload; for the NEWSDK module type BindApi reports success only when it holds a
     * DeviceBean.
     */
    private Object object;

    /**
     * Defaults to NORMAL, including after a load from the table, since this field is not a column.
     */
    private BindMode bindMode = BindMode.NORMAL;
    @Column
    private String radioCastName;

    private boolean autoBind = false;
    /**
     * Set by BindApi.dobind from its own router only when that is non-null, so a router already on
     * the bean is kept otherwise.
     */
    private SSidInfoBean router;//路由器信息
    /**
     * Being transient, the scan result is dropped by Java serialization and comes back null.
     */
    private transient ScanResult scanResult;

    private String qrCode;//设备二维码
    @Column
    private int mergeComm;

    /**
     * Reads 1 until set, and also on a loaded row since it is not a column.
     */
    private int brandId = 1;

    // 硬件版本
    private String mcuVersion;

    // 蓝牙版本
    private String bluetoothVersion;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public boolean isAutoBind() {
        return autoBind;
    }

    public void setAutoBind(boolean autoBind) {
        this.autoBind = autoBind;
    }

    public SSidInfoBean getRouter() {
        return router;
    }

    public void setRouter(SSidInfoBean router) {
        this.router = router;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public int getMergeComm() {
        return mergeComm;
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

    public BindMode getBindMode() {
        return bindMode;
    }

    public void setBindMode(BindMode bindMode) {
        this.bindMode = bindMode;
    }

    public DeviceTypeIdBean getDeviceTypeIdBean() {
        return deviceTypeIdBean;
    }

    public DeviceBrandBean getDeviceBrandBean() {
        return deviceBrandBean;
    }

    public void setDeviceBrandBean(DeviceBrandBean deviceBrandBean) {
        this.deviceBrandBean = deviceBrandBean;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public void setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getRadioCastName() {
        return radioCastName;
    }

    public void setRadioCastName(String radioCastName) {
        this.radioCastName = radioCastName;
    }

    public void setDeviceTypeIdBean(DeviceTypeIdBean deviceTypeIdBean) {
        this.deviceTypeIdBean = deviceTypeIdBean;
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

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandIcon(String brandIcon) {
        this.brandIcon = brandIcon;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * Normalises the subtype and writes the result back to the field, so the first read changes
     * the stored value. Values above 11000 lose 11000, then anything still above 1000 keeps only
     * its last three digits: 11005 gives 5, 12005 gives 1005 then 5, 2003 gives 3, 11000 gives 0,
     * while 1000 stays 1000.
     */
    public int getDeviceSubtypeId() {
        if (deviceSubtypeId>11000){
            deviceSubtypeId-=11000;
        }
        if (deviceSubtypeId>1000){
            deviceSubtypeId = deviceSubtypeId%1000;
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

    public int getModuleId() {
        return moduleId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandIcon() {
        return brandIcon;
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

    public BelDetailBean getBleBean() {
        return bleBean;
    }

    public void setBleBean(BelDetailBean bleBean) {
        this.bleBean = bleBean;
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
    public DeviceProductBean clone() {
        // If super.clone throws CloneNotSupportedException the trace is printed and null is
        // returned, so callers must handle a null copy.
        DeviceProductBean o = null;
        try {
            o = (DeviceProductBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Orders unbound beans before bound ones, returning 0 when both share the same bind flag. A
     * non-DeviceProductBean argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        boolean otherBind = ((DeviceProductBean)o).isBind();
        // Worked cases: this unbound and other bound gives -1, this bound and other unbound gives
        // 1, and equal flags give 0.
        return isBind == otherBind ? 0 : (otherBind ? -1 : 1);

    }
}
