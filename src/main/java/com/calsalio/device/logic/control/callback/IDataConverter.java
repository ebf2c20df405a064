/*
 * Declares JSON-to-bytes and command-bytes-to-JSON conversion for a device.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 自定义数据转换：代替平台协议完成 json 与设备字节的互转
 */
public interface IDataConverter {

    byte[] convertToBytes(String json);

    String convertToJson(int cmd, byte[] data);
}
