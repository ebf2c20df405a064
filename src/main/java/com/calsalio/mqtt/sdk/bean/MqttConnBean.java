package com.calsalio.mqtt.sdk.bean;

import java.io.Serializable;

/**
 * MQTT 连接配置（MqttService.getConfig 的 data；调用方不读取其内容）
 */
public class MqttConnBean implements Serializable {
}
