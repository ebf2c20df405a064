/*
 * Listener receiving device config, run and warm status codes as strings.
 */
package cn.zalvivio.smart.impl;

public interface OnUpdataCallBack {

    void  onUpdateConfig(String code);

    void  onUpdateRun(String code);
    void  onUpdateWarm(String   code);
}
