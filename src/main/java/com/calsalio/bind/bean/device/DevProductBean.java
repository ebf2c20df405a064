/*
 * Holds one product's details as an ActiveAndroid row in table devprobean, together with fields
 * used only in memory while a device is provisioned and bound. Fields marked @Column are
 * persisted; the others, such as the Wi-Fi bean, IP and port, QR code, MAC, bind code, bind flags
 * and firmware versions, exist only on the live object. The devTypeIdBean and devBrandBean columns
 * link a row to its parent rows, and DevTypeIdBean.products() finds rows through that first
 * column. Beans can be shallow-copied with clone and sorted so that bound devices come first.
 */
package com.calsalio.bind.bean.device;

import android.net.wifi.ScanResult;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.calsalio.module.bean.WiFiBean;

import java.io.Serializable;

/**
 * 产品详情类
 */
@Table(name = "devprobean")
public class DevProductBean<T> extends Model implements Serializable, Cloneable, Comparable {

	/** 产品ID */
	@Column
	private int productId;
	/** 设备子类型ID */
	@Column
	private int deviceSubtypeId;
	/** 开发者ID */
	@Column
	private int developerId;
	/** 设备类型ID */
	@Column
	private int deviceTypeId;
	/** 产品版本 */
	@Column
	private int productVersion;
	/** 图标 */
	@Column
	private String productIcon;
	/** 产品名称 */
	@Column
	private String productName;
	/** 产品编码 */
	@Column
	private String productCode;
	/** 设备的秘钥 */
	@Column
	private String deviceKey;
	/** 绑定类型 */
	@Column
	private int bindType;
	/** 模块ID */
	@Column
	private int moduleId;
	/** 创建时间 */
	@Column
	private String createTime;
	/** 更新时间 */
	@Column
	private long modifyTime;
	/** 品牌名称 */
	@Column
	private String brandName;
	/** 品牌的图标 */
	@Column
	private String brandIcon;
	/** 广播名称 */
	@Column
	private String radioCastName;
	/** 设备类型对象 */
	@Column(name = "devTypeIdBean")
	private DevTypeIdBean devTypeIdBean;
	/** 品牌对象 */
	@Column(name = "devBrandBean")
	private DevBrandBean devBrandBean;
	/**
	 * apPassword is a column but apSsid just below is not, so after a save and reload only the
	 * password comes back.
	 */
	@Column
	private String apPassword;
	private String apSsid;
	@Column
	private int mergeComm;

	private WiFiBean wiFiBean; // 用于WIFI的配网与绑定的字段承载

	private String ip;

	private int port;

	/**
	 * Payload of the type parameter T, typed only by how the caller declared the bean; clone
	 * copies this reference, so a copy shares the same payload object.
	 */
	private T data;

	/**
	 * Starts at 1 rather than 0, so a bean whose brand was never set still reports brand 1.
	 */
	private int brandId = 1;

	private String deviceMacAddr;


	private String qrCode;

	private int protocolVersion;

	private int signal;

	private String deviceId;

	/**
	 * Set through setIsBind; compareTo reads it on both beans.
	 */
	private boolean isBind;

	private String mcuVersion;

	private String bluetoothVersion;

	public WiFiBean getWiFiBean() {
		return wiFiBean;
	}

	public void setWiFiBean(WiFiBean wiFiBean) {
		this.wiFiBean = wiFiBean;
	}

	public String getApSsid() {
		return apSsid;
	}

	public void setApSsid(String apSsid) {
		this.apSsid = apSsid;
	}

	private String bindCode;

	private boolean autoBind = false;

	public boolean isAutoBind() {
		return autoBind;
	}

	public void setAutoBind(boolean autoBind) {
		this.autoBind = autoBind;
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

	public void setApPassword(String pwd) {
		this.apPassword = pwd;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	@Deprecated
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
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

	public DevTypeIdBean getDevTypeIdBean() {
		return devTypeIdBean;
	}

	public DevBrandBean getDevBrandBean() {
		return devBrandBean;
	}

	public void setDevBrandBean(DevBrandBean devBrandBean) {
		this.devBrandBean = devBrandBean;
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

	private String imei;


	public String getRadioCastName() {
		return radioCastName;
	}

	public void setRadioCastName(String radioCastName) {
		this.radioCastName = radioCastName;
	}

	public void setDevTypeIdBean(DevTypeIdBean devTypeIdBean) {
		this.devTypeIdBean = devTypeIdBean;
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
	 * Folds the stored id into a small range and writes the result back to the field, so later
	 * reads and toString see the folded value. Values above 11000 lose 11000, then any value still
	 * above 1000 keeps only its remainder mod 1000. For example, 11005 becomes 5, 12500 becomes
	 * 1500 and then 500, and 3002 becomes 2. 11000 skips the first step and becomes 0, while
	 * exactly 1000 is left as it is.
	 */
	public int getDeviceSubtypeId() {
		if (deviceSubtypeId > 11000) {
			deviceSubtypeId -= 11000;
		}
		if (deviceSubtypeId > 1000) {
			deviceSubtypeId = (deviceSubtypeId % 1000);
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

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	@Deprecated
	public void setScanResult(ScanResult scanResult) {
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

	/**
	 * Copies the bean through super.clone(), which the Cloneable marker on this class permits. The
	 * copy is shallow, so the linked type and brand beans, wiFiBean and data are shared with the
	 * original. If CloneNotSupportedException is thrown, the trace is printed and null is returned
	 * instead of an exception.
	 */
	@Override
	public DevProductBean clone() {
		Object temp = null;
		{
			try {
				temp = super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return (DevProductBean) temp;
	}

	/**
	 * Orders bound beans before unbound ones and treats two beans with the same flag as equal, so
	 * a stable sort such as Collections.sort keeps their previous relative order. For example,
	 * this bound and another unbound gives -1, while both bound gives 0. The argument is cast to
	 * DevProductBean, so any other type throws ClassCastException and null throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Object another) {
		// 已绑定的设备排在前面
		boolean otherBind = ((DevProductBean) another).isBind();
		if (isBind == otherBind) {
			return 0;
		}
		return isBind ? -1 : 1;
	}

	/**
	 * Prints the raw deviceSubtypeId field, which shows the folded value only after
	 * getDeviceSubtypeId has run. wiFiBean, data, qrCode, imei and the two version strings are
	 * left out. devTypeIdBean prints through DevTypeIdBean.toString, which omits its product list,
	 * so printing does not loop back into this bean.
	 */
	@Override
	public String toString() {
		return "DevProductBean{" +
				"productId=" + productId +
				", deviceSubtypeId=" + deviceSubtypeId +
				", developerId=" + developerId +
				", deviceTypeId=" + deviceTypeId +
				", productVersion=" + productVersion +
				", productIcon='" + productIcon + '\'' +
				", productName='" + productName + '\'' +
				", productCode='" + productCode + '\'' +
				", deviceKey='" + deviceKey + '\'' +
				", bindType=" + bindType +
				", moduleId=" + moduleId +
				", createTime='" + createTime + '\'' +
				", modifyTime=" + modifyTime +
				", brandName='" + brandName + '\'' +
				", brandIcon='" + brandIcon + '\'' +
				", radioCastName='" + radioCastName + '\'' +
				", devTypeIdBean=" + devTypeIdBean +
				", devBrandBean=" + devBrandBean +
				", apPassword='" + apPassword + '\'' +
				", apSsid='" + apSsid + '\'' +
				", mergeComm=" + mergeComm +
				", ip='" + ip + '\'' +
				", port=" + port +
				", deviceMacAddr='" + deviceMacAddr + '\'' +
				", brandId=" + brandId +
				", protocolVersion=" + protocolVersion +
				", signal=" + signal +
				", deviceId='" + deviceId + '\'' +
				", isBind=" + isBind +
				", bindCode='" + bindCode + '\'' +
				", autoBind=" + autoBind +
				'}';
	}
}
