/*
 * Callback contract that receives one pushed value of type T.
 */
package com.calsalio.mqtt.sdk.callback;

public interface OnDevMqttListener<T> {

    void onDevMqttReceive(T t);
}
