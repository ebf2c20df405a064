/*
 * Describes one command queued for a device: the target MAC, the result callback, a command code,
 * the outgoing payload as raw bytes or an object, the parsed reply, and bookkeeping for time,
 * retries, a block flag, data type and interval. The manager sets isWrite and runs checkSendPacket
 * or checkReadPacket before it queues the command.
 */
package com.calsalio.bluetoothoperate.mode;

import com.calsalio.bluetoothbase.callback.IBleCallback;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: 该类用来封装需要发送的字节流或接收到的字节流
 */
@SuppressWarnings("unused")
public class CmdInfo implements Cloneable{

    /**mac地址，为了方便区分不同的蓝牙设备*/
    private String mac;

    /**蓝牙库中的回调接口*/
    private IBleCallback bleTaskCallback;

    /**发送的数据的具体内容*/
    private byte[] rawData;

    /**发送的数据的具体内容,放object*/
    private Object sendParameter;
    /**接收的数据的具体内容（一般为数据解析后的内容）*/
    private Object receivePacket;

    /**发送消息的时间*/
    private long when;
    /**重试的次数*/
    private int retry;
    /**是否在使用的状态*/
    private AtomicBoolean isBlock;
    /**发送的字节流的类型，一般为区分是写还是读取的操作*/
    private DataType dataType;
    /**发送的字节流对应的命令类型*/
    private int cmd;
    /**重试机制中间隔的时长**/
    private int limitTime;

    /**写蓝牙数据还是读蓝牙数据*/
    private boolean isWrite;


    /**
     * Set by the manager's write or read, which overrides the default of true set in the
     * constructor.
     */
    public boolean isWrite() {
        return isWrite;
    }

    public void setWrite(boolean write) {
        isWrite = write;
    }

    /**
     * when records the creation time in milliseconds; the block flag starts out false.
     */
    public CmdInfo() {
        this.when = System.currentTimeMillis();
        this.retry = 0;
        this.isBlock = new AtomicBoolean(false);
        this.cmd = 0;
        this.isWrite = true;
    }

    /**
     * super() here is Object's constructor, so the fields are set again here rather than through
     * CmdInfo().
     */
    public CmdInfo(IBleCallback bleTaskCallback) {
        super();
        this.when = System.currentTimeMillis();
        this.retry = 0;
        this.isBlock = new AtomicBoolean(false);
        this.cmd = 0;
        this.isWrite = true;
        this.bleTaskCallback = bleTaskCallback;
    }

    public long getWhen() {
        return when;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public IBleCallback getBleTaskCallback() {
        return bleTaskCallback;
    }

    public void setBleTaskCallback(IBleCallback bleTaskCallback) {
        this.bleTaskCallback = bleTaskCallback;
    }

    /**
     * Returns the live AtomicBoolean, the same one getIsBlock returns; setBlock changes its value,
     * while setIsBlock replaces the object.
     */
    public AtomicBoolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean isBlock) {
        this.isBlock.set(isBlock);
    }

    public String getMac() {
        return mac;
    }

    public CmdInfo setMac(String mac) {
        this.mac = mac;
        return this;
    }
    /**
     * Object.clone copies fields shallowly, so the clone shares rawData, the block flag, the
     * callback and the packets; the catch path returns null.
     */
    @Override
    public CmdInfo clone() {
        CmdInfo o = null;
        try {
            o = (CmdInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public Object getSendParameter() {
        return sendParameter;
    }

    public CmdInfo setSendParameter(Object sendParameter) {
        this.sendParameter = sendParameter;
        return this;
    }

    public Object getReceivePacket() {
        return receivePacket;
    }

    public CmdInfo setReceivePacket(Object receivePacket) {
        this.receivePacket = receivePacket;
        return this;
    }

    public AtomicBoolean getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(AtomicBoolean isBlock) {
        this.isBlock = isBlock;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getCmd() {
        return cmd;
    }

    public CmdInfo setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes; a null array stays null.
     */
    public byte[] getRawData() {
        return rawData==null?null:rawData.clone();
    }

    /**
     * Stores a copy; a null argument throws NullPointerException from clone.
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData.clone();
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    /**
     * cmd is not checked, so a write may keep the default 0.
     */
    public void checkSendPacket() {
        if(mac==null){
            throw new NullPointerException("mac address in CmdInfo can`t be null!");
        }
        if(bleTaskCallback==null){
            throw new NullPointerException("callback in CmdInfo can`t be null!");
        }
    }

    /**
     * Every failed check throws NullPointerException, including a cmd still at its default of 0.
     */
    public void checkReadPacket() {
            if(mac==null){
                throw new NullPointerException("mac address in CmdInfo can`t be null!");
            }
            if(cmd==0){
                throw new NullPointerException("cmd in CmdInfo should be assigned!");
            }
            if(bleTaskCallback==null){
                throw new NullPointerException("callback in CmdInfo can`t be null!");
            }
    }

    /**该类表示数据发送的类型*/
    public enum DataType{
        /**发送命令*/
        SEND,
        SEND_WITHOUT_RESPONSE,
        /**接收数据*/
        RECEIVE,
        /**发送命令之后的反馈*/
        FEEDBACK,
    }

    /**
     * Arrays.toString prints the byte contents, not the array reference.
     */
    @Override
    public String toString() {
        return "CmdInfo{" +
                "mac='" + mac + '\'' +
                ", bleTaskCallback=" + bleTaskCallback +
                ", rawData=" + Arrays.toString(rawData) +
                ", sendParameter=" + sendParameter +
                ", receivePacket=" + receivePacket +
                ", when=" + when +
                ", retry=" + retry +
                ", isBlock=" + isBlock +
                ", dataType=" + dataType +
                ", cmd=" + cmd +
                ", limitTime=" + limitTime +
                ", isWrite=" + isWrite +
                '}';
    }
}
