/*
 * Holds a snapshot of the shoe box's running state as reported by the device: door state, current
 * mode and function, per-function durations, progress, logo brightness and temperatures. Every
 * field is an int with a matching getter and setter and no checks, so any value, including codes
 * outside the listed ones, is stored as given. It is Serializable, so a snapshot can be passed as
 * one object.
 */
package cn.zalvivio.smart.model.shoebox;

import java.io.Serializable;

/**
 * The field names follow the key spellings listed in the comment below, including Logobrigtness
 * and the capital first letters, and the getters and setters carry the same spellings.
 */
public class DeviceRunBean implements Serializable {

    /**
     * DoorState : 1
     * CurrentWorkMode : 1
     * HotDryNum : 1
     * AirDryNum : 1
     * DeodorantNum : 1
     * Percent : 1
     * IncenseNum : 1
     * Logobrigtness : 1
     * CurrentFunction : 1
     * SterilizeNum : 1
     * CurrentTemp : 1
     * HottestTemp : 1
     */

    private int DoorState;//箱门状态
    private int CurrentWorkMode;//当前工作模式
    /**
     * HotDryNum, AirDryNum, DeodorantNum, IncenseNum and SterilizeNum each hold the duration for
     * one function; no unit is fixed here, and Percent is not derived from them in this class.
     */
    private int HotDryNum;//烘鞋时间
    private int AirDryNum;//风干时间
    private int DeodorantNum;//除臭时间
    private int Percent;//进度百分比
    private int IncenseNum;//熏香时间
    private int Logobrigtness;//灯亮度
    private int CurrentFunction;//当前功能 0 停止 1杀菌除臭 2烘鞋 3风干
    private int SterilizeNum;//杀菌时间
    private int CurrentTemp;//当前温度
    private int HottestTemp;//最高烘干温度

    public int getDoorState() {
        return DoorState;
    }

    public void setDoorState(int doorState) {
        DoorState = doorState;
    }

    public int getCurrentWorkMode() {
        return CurrentWorkMode;
    }

    public void setCurrentWorkMode(int currentWorkMode) {
        CurrentWorkMode = currentWorkMode;
    }

    public int getHotDryNum() {
        return HotDryNum;
    }

    public void setHotDryNum(int hotDryNum) {
        HotDryNum = hotDryNum;
    }

    public int getAirDryNum() {
        return AirDryNum;
    }

    public void setAirDryNum(int airDryNum) {
        AirDryNum = airDryNum;
    }

    public int getDeodorantNum() {
        return DeodorantNum;
    }

    public void setDeodorantNum(int deodorantNum) {
        DeodorantNum = deodorantNum;
    }

    public int getPercent() {
        return Percent;
    }

    public void setPercent(int percent) {
        Percent = percent;
    }

    public int getIncenseNum() {
        return IncenseNum;
    }

    public void setIncenseNum(int incenseNum) {
        IncenseNum = incenseNum;
    }

    public int getLogobrigtness() {
        return Logobrigtness;
    }

    public void setLogobrigtness(int logobrigtness) {
        Logobrigtness = logobrigtness;
    }

    public int getCurrentFunction() {
        return CurrentFunction;
    }

    public void setCurrentFunction(int currentFunction) {
        CurrentFunction = currentFunction;
    }

    public int getSterilizeNum() {
        return SterilizeNum;
    }

    public void setSterilizeNum(int sterilizeNum) {
        SterilizeNum = sterilizeNum;
    }

    public int getCurrentTemp() {
        return CurrentTemp;
    }

    public void setCurrentTemp(int currentTemp) {
        CurrentTemp = currentTemp;
    }

    public int getHottestTemp() {
        return HottestTemp;
    }

    public void setHottestTemp(int hottestTemp) {
        HottestTemp = hottestTemp;
    }
}
