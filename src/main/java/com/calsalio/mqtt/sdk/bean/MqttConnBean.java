package com.calsalio.mqtt.sdk.bean;

import java.io.Serializable;

/**
 * MQTT 连接配置（MqttService.getConfig 的 data）：设备服务器地址与本客户端的登录信息
 */
public class MqttConnBean implements Serializable {
    private String host;
    private int port;
    private String clientId;
    private String userName;
    private String password;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
