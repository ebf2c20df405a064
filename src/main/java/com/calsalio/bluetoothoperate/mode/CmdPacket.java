package com.calsalio.bluetoothoperate.mode;

import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothoperate.pipe.Pipe;

/**
 * A command waiting for its reply: the command, the caller's callback, the pipe it goes through,
 * the reply time limit and the pending time-out message.
 */
public class CmdPacket {
    private CmdInfo cmdInfo;
    private IBleCallback bleTaskCallback;
    private int limitTime;
    private Pipe pipe;
    private Message message;

    public CmdPacket() {
    }

    /**
     * Takes the command's current callback as its own.
     */
    public CmdPacket(CmdInfo cmdInfo) {
        this.cmdInfo = cmdInfo;
        if (cmdInfo != null) {
            this.bleTaskCallback = cmdInfo.getBleTaskCallback();
        }
    }

    public CmdInfo getCmdInfo() {
        return cmdInfo;
    }

    public void setCmdInfo(CmdInfo cmdInfo) {
        this.cmdInfo = cmdInfo;
    }

    public IBleCallback getBleTaskCallback() {
        return bleTaskCallback;
    }

    public void setBleTaskCallback(IBleCallback bleTaskCallback) {
        this.bleTaskCallback = bleTaskCallback;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
