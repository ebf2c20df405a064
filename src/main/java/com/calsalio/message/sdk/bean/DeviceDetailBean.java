package com.calsalio.message.sdk.bean;

import com.calsalio.basic.model.DeviceBean;

/**
 * Reply of /v1/device/product/getBydeviceId: the device list's device shape.
 */
public class DeviceDetailBean extends DeviceBean {
}
