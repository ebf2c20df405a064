/*
 * Carries one set of int control values plus an update flag kept as a four-character hex string,
 * and is Serializable as a whole. To build the flag, getUpdateFlagDatas turns an array of
 * per-setting 0/1 values into an int, with array index i becoming bit i. setUpdateFlag then turns
 * that int into the string. There is no getter for the string and no constructor beyond the
 * default, so every int starts at 0 and the string at null.
 */
package cn.zalvivio.smart.model.mini;

import java.io.Serializable;

/**
 * @FileName: cn.zalvivio.smart.model.mini.MiniDeviceControlBean.java
 */
public class MiniDeviceControlBean implements Serializable {
    private int stop;//停止
    private int WorkMode;//模式
    private int WorkState;//烘干分钟
    private int HotDryTemp;//烘干温度（摄氏度）
    private int HotDryWind;//烘干风速（百分比）
    private int WarmTemp;//保暖温度
    private int WarmWind;//保暖风速（百分比）
    private int CleansingWind;//除菌风速（百分比）
    private int SelfCleaning;//自清洁
    private int ClassifyTime;//分类存放时长
    private int ShoeType;//鞋种类
    private int CleanStatisticalInfo;//自清洁统计信息
    private int RequestConfig;//获取当前配置
    private int DefaultSetting;//恢复出厂设置
    private int ChildLock;//童锁
    /**
     * Null until setUpdateFlag is called, and afterwards always four hex characters built from the
     * low 16 bits.
     */
    private String updateFlag;

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public int getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(int workMode) {
        WorkMode = workMode;
    }

    public int getWorkState() {
        return WorkState;
    }

    public void setWorkState(int workState) {
        WorkState = workState;
    }

    public int getHotDryTemp() {
        return HotDryTemp;
    }

    public void setHotDryTemp(int hotDryTemp) {
        HotDryTemp = hotDryTemp;
    }

    public int getHotDryWind() {
        return HotDryWind;
    }

    public void setHotDryWind(int hotDryWind) {
        HotDryWind = hotDryWind;
    }

    public int getWarmTemp() {
        return WarmTemp;
    }

    public void setWarmTemp(int warmTemp) {
        WarmTemp = warmTemp;
    }

    public int getWarmWind() {
        return WarmWind;
    }

    public void setWarmWind(int warmWind) {
        WarmWind = warmWind;
    }

    public int getCleansingWind() {
        return CleansingWind;
    }

    public void setCleansingWind(int cleansingWind) {
        CleansingWind = cleansingWind;
    }

    public int getSelfCleaning() {
        return SelfCleaning;
    }

    public void setSelfCleaning(int selfCleaning) {
        SelfCleaning = selfCleaning;
    }

    public int getClassifyTime() {
        return ClassifyTime;
    }

    public void setClassifyTime(int classifyTime) {
        ClassifyTime = classifyTime;
    }

    public int getShoeType() {
        return ShoeType;
    }

    public void setShoeType(int shoeType) {
        ShoeType = shoeType;
    }

    public int getCleanStatisticalInfo() {
        return CleanStatisticalInfo;
    }

    public void setCleanStatisticalInfo(int cleanStatisticalInfo) {
        CleanStatisticalInfo = cleanStatisticalInfo;
    }

    public int getRequestConfig() {
        return RequestConfig;
    }

    public void setRequestConfig(int requestConfig) {
        RequestConfig = requestConfig;
    }

    public int getDefaultSetting() {
        return DefaultSetting;
    }

    public void setDefaultSetting(int defaultSetting) {
        DefaultSetting = defaultSetting;
    }

    public int getChildLock() {
        return ChildLock;
    }

    public void setChildLock(int childLock) {
        ChildLock = childLock;
    }

    /**
     * Integer.toHexString of a value masked to 0..15 always gives one lower-case character. For
     * example, 5 gives "0500" and 0x0123 gives "2301". Bits above 15 are dropped.
     */
    public void setUpdateFlag(int updateFlag) {
        //低字节在前、高字节在后，每半字节转十六进制后拼接
        this.updateFlag = "" +
                Integer.toHexString(((updateFlag >> 4) & 0xf)) +
                Integer.toHexString(((updateFlag >> 0) & 0xf)) +
                Integer.toHexString(((updateFlag >> 12) & 0xf)) +
                Integer.toHexString(((updateFlag >> 8) & 0xf));
    }

    /**
     * Shifts each entry left by its index and adds the results, so {1, 0, 1} gives 1 + 4 = 5 and
     * an empty array gives 0. A null array throws NullPointerException. Only 0 or 1 entries keep
     * the bits apart, and entries past index 15 are lost once setUpdateFlag keeps only 16 bits.
     */
    public int getUpdateFlagDatas(int[] updateFlags) {//转int
        int updateFlagdata = 0;
        for (int i = 0; i < updateFlags.length; i++) {
            updateFlagdata = updateFlagdata + (updateFlags[i] << i);
        }
        return updateFlagdata;
    }
}
