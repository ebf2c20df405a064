/*
 * Observer that receives each MQTT event as an MQDataBean.
 */
package com.calsalio.mqtt.sdk.observer;

import com.calsalio.mqtt.sdk.bean.MQDataBean;

/**
 * MQTT 事件观察者
 */
public interface OnMqttCallback {

    void onMqttEvent(MQDataBean bean);
}
