package com.calsalio.module.api.callback;

/**
 * isCmd returns 0, 1 or 2 to choose which commands reach onUdpDataRecv.
 */
public interface OnUdpDataListener {

    void onUdpDataRecv(Object o);

    /**
     * 0：指定命令数据
     * 1：指定命令集数据
     * 2：全部通过
     * @param command
     * @return
     */
   int isCmd(short command);


}
