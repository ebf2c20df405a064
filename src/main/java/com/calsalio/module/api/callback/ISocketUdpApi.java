package com.calsalio.module.api.callback;

import com.calsalio.module.bean.ModuleBean;

/**
 * Data can be sent by module bean, by ip and port with or without a command, or as a prepared
 * object. Received data goes through startUdp's listener.
 */
public interface ISocketUdpApi {

    /**
     * 发送数据
     *
     * @param moduleBean 模块数据
     * @param command    命令
     * @param bytes      数据
     */
    void send(ModuleBean moduleBean, short command, byte[] bytes);

    /**
     * 发送数据
     *
     * @param ip      ip地址
     * @param port    端口
     * @param command 命令
     * @param bytes   数据
     */
    void send(String ip, int port, short command, byte[] bytes);

    /**
     * 发送数据
     *
     * @param data 数据
     */
    void send(Object data);

    /**
     * 发送数据
     *
     * @param ip   ip地址
     * @param port 端口
     * @param b    数据
     */
    void send(String ip, int port, byte[] b);

    /**
     * 开启UDP通信接收数据
     *
     * @param listener 数据回调接口
     */
    void startUdp(OnUdpDataListener listener);

    /**
     * 关闭UDP通信接收数据
     */
    void stopUdp();
}
