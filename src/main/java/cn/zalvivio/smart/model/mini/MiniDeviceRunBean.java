/*
 * Serializable holder for twelve int device run values, such as counts, temperatures, work mode
 * and door state, each behind a plain getter and setter. There is no explicit constructor, so
 * every value is 0 until set, and no value is converted or range-checked. With only int fields,
 * default Java serialization writes all of them.
 */
package cn.zalvivio.smart.model.mini;

import java.io.Serializable;

/**
 * Field names start with a capital letter while the accessors use bean names such as getHotDryNum,
 * so code that reads fields directly sees different names from code that uses the accessors.
 */
public class MiniDeviceRunBean implements Serializable {
    private int HotDryNum;//热风干燥次数
    private int AirDryNum;//通风次数
    private int DeodorantNum;//除菌次数
    private int Percent;//百分比
    private int IncenseNum;//净香次数
    private int Logobrigtness;//logo亮度

    private int CurrentFunction;//当前功能
    private int SterilizeNum;//杀菌次数
    private int CurrentTemp;//当前温度
    private int HottestTemp;//最高温度

    private int CurrentWorkMode;//运行模式
    private int DoorState;//舱门状态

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

    /**
     * Accessor names keep the field's spelling Logobrigtness, so any mapping by property name must
     * use that spelling too.
     */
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
