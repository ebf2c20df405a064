package com.calsalio.mqtt.sdk.bean;

import java.io.Serializable;

/**
 * MQTT 事件数据（分发给 OnMqttCallback；调用方不读取其内容）
 */
public class MQDataBean implements Serializable {
}
