/*
 * Serializable holder describing an H5 page: its local path or URL, a description, a library
 * version string and the device it belongs to. The fields are read and written through plain
 * getters and setters with no validation.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

public class H5DevicePageMessBean implements Serializable {

	private String h5LocalPathUrl;// 页面的地址
	private String description;
	private String libVersion;
	private DeviceBean deviceBean;

	public String getH5LocalPathUrl() {
		return h5LocalPathUrl;
	}

	public void setH5LocalPathUrl(String h5LocalPathUrl) {
		this.h5LocalPathUrl = h5LocalPathUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLibVersion() {
		return libVersion;
	}

	public void setLibVersion(String libVersion) {
		this.libVersion = libVersion;
	}

	public DeviceBean getDeviceBean() {
		return deviceBean;
	}

	public void setDeviceBean(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
	}

	/**
	 * Lists the three string fields only; deviceBean is left out of the output.
	 */
	@Override
	public String toString() {
		return "H5DevicePageMessBean{" +
				"h5LocalPathUrl='" + h5LocalPathUrl + '\'' +
				", description='" + description + '\'' +
				", libVersion='" + libVersion + '\'' +
				'}';
	}
}
