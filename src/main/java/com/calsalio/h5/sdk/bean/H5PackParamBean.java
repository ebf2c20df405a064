/*
 * Serializable parameter object carrying what an H5 page needs when it opens: the target device,
 * the URL to open, a class for the title's right button, a gateway IP, a small-loop flag and an
 * extension object for the JS bridge. All fields are set and read through plain accessors.
 */
package com.calsalio.h5.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

public class H5PackParamBean implements Serializable {

	private DeviceBean deviceBean;
	private String h5OpenUrl;
	private Class<?> titleRightClickAct; //title右边按钮点击事件
	private String gatewayIp;

	/**
	 * Starts as true, so small-loop support stays on unless setSupportSmallLoop(false) is called.
	 */
	private boolean isSupportSmallLoop = true;
	private Object jsBrdigeInterface ; // 外部扩展接口


	/**
	 * Omits the small-loop flag and the bridge extension object from the text.
	 */
	@Override
	public String toString() {
		return "H5PackParamBean{" +
				"deviceBean=" + deviceBean +
				", h5OpenUrl='" + h5OpenUrl + '\'' +
				", titleRightClickAct=" + titleRightClickAct +
				", gatewayIp='" + gatewayIp + '\'' +
				'}';
	}

	public Class<?> getTitleRightClickAct() {
		return titleRightClickAct;
	}

	public void setTitleRightClickAct(Class<?> titleRightClickAct) {
		this.titleRightClickAct = titleRightClickAct;
	}

	public DeviceBean getDeviceBean() {
		return deviceBean;
	}

	public void setDeviceBean(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
	}

	public String getH5OpenUrl() {
		return h5OpenUrl;
	}

	public void setH5OpenUrl(String h5OpenUrl) {
		this.h5OpenUrl = h5OpenUrl;
	}

	public String getGatewayIp() {
		return gatewayIp;
	}

	public void setGatewayIp(String gatewayIp) {
		this.gatewayIp = gatewayIp;
	}

	public boolean isSupportSmallLoop() {
		return isSupportSmallLoop;
	}

	public Object getJsBrdigeInterface() {
		return jsBrdigeInterface;
	}

	public void setJsBrdigeInterface(Object jsBrdigeInterface) {
		this.jsBrdigeInterface = jsBrdigeInterface;
	}

	public void setSupportSmallLoop(boolean supportSmallLoop) {
		isSupportSmallLoop = supportSmallLoop;
	}
}
