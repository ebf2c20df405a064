/*
 * Holds one byte payload with a retry counter and a data type; get and set copy the array, and
 * checkModify uses up one retry at a time.
 */
package com.calsalio.bluetoothoperate.mode;

import java.util.Arrays;

public class DataInfo {
    private byte[] data;
    private int retry;
    private DataType dataType;

    /**
     * Throws NullPointerException if setData was never called.
     */
    public byte[] getData() {
        return data.clone();
    }

    public DataInfo setData(byte[] data) {
        this.data = data.clone();
        return this;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataInfo setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    /**
     * Stops at zero: retry 2 becomes 1, then 0, then stays 0.
     */
    public void checkModify() {
        if(retry>0){
            retry -=1;
        }
    }

    /**
     * The retry count is left out.
     */
    @Override
    public String toString() {
        return "DataInfo{" +
                "data=" + Arrays.toString(data) +
                ", dataType=" + dataType +
                '}';
    }

    /**该类表示数据发送的类型*/
    public enum DataType{
        /**发送命令*/
        SEND,
        /**接收数据*/
        RECEIVE,
        /**发送命令之后的反馈*/
        FEEDBACK
    }


}
