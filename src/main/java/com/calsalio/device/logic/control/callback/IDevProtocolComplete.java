/*
 * Receives the config and run JSON templates of a loaded device protocol.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 协议加载完成后回调控制/运行数据的 json 模板
 */
public interface IDevProtocolComplete {

    void onDevConfigProtocolComplete(String configJson);

    void onDevRunProtocolComplete(String runJson);
}
