package com.calsalio.mqtt.sdk.bean;

import java.io.Serializable;

/**
 * 一条设备 MQTT 消息：code 100 控制数据，101 运行数据，102 故障数据，110 在线状态，其他为错误
 */
public class MqttMsgData implements Serializable {

    private int code;
    private String jsonData;
    private String errMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
