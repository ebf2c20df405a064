/*
 * Holds the command a send is tagged with; both callbacks receive a command and data, and failure
 * also gets a cause.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 一条指令的发送结果，按 cmd 与设备回包匹配
 */
public abstract class SendListener {

    private int cmd;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public abstract void onSendSuccess(int cmd, Object data);

    public abstract void onSendFailed(int cmd, Object data, Throwable throwable);
}
