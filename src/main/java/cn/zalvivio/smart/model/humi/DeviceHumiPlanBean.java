/*
 * A mutable plan entry that can be passed between components as a Parcelable. The two constructors
 * or the setters fill it, and CREATOR rebuilds it from a Parcel by reading the six ints in the
 * order writeToParcel wrote them.
 */
package cn.zalvivio.smart.model.humi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One time plan of the humidifier: on/off, repeat bits (bit0 once, bits 1..7 Monday..Sunday),
 * start and end time.
 */
public class DeviceHumiPlanBean implements Parcelable {
    private int switchOnOff;//开关
    /**
     * Each repeat day adds its bit. Monday and Friday give 2 + 32 = 34; every day from Monday to
     * Sunday gives 2+4+8+16+32+64+128 = 254.
     */
    private int periodParam;//周期循环
    /**
     * Start and end are kept as separate hour and minute ints. Nothing here checks their ranges or
     * that the end comes after the start.
     */
    private int startHour;//开始时间:小时
    private int startMinutes;//开始时间:分钟
    private int endHour;//结束时间:小时
    private int endMinutes;//结束时间:分钟

    /**
     * Leaves every field 0. createFromParcel starts from this constructor and fills the fields
     * through the setters.
     */
    public DeviceHumiPlanBean() {
    }

    public DeviceHumiPlanBean(int switchOnOff, int periodParam, int startHour, int startMinutes, int endHour, int endMinutes) {
        this.switchOnOff = switchOnOff;
        this.periodParam = periodParam;
        this.startHour = startHour;
        this.startMinutes = startMinutes;
        this.endHour = endHour;
        this.endMinutes = endMinutes;
    }

    public int getSwitchOnOff() {
        return switchOnOff;
    }

    public void setSwitchOnOff(int switchOnOff) {
        this.switchOnOff = switchOnOff;
    }

    public int getPeriodParam() {
        return periodParam;
    }

    public void setPeriodParam(int periodParam) {
        this.periodParam = periodParam;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinutes() {
        return startMinutes;
    }

    public void setStartMinutes(int startMinutes) {
        this.startMinutes = startMinutes;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinutes() {
        return endMinutes;
    }

    public void setEndMinutes(int endMinutes) {
        this.endMinutes = endMinutes;
    }

    /**
     * Names every field, for logs.
     */
    @Override
    public String toString() {
        return "DeviceHumiPlanBean{" +
                "switchOnOff=" + switchOnOff +
                ", periodParam=" + periodParam +
                ", startHour=" + startHour +
                ", startMinutes=" + startMinutes +
                ", endHour=" + endHour +
                ", endMinutes=" + endMinutes +
                '}';
    }

    /**
     * createFromParcel must read the six ints in the same order writeToParcel writes them. A new
     * field has to go at the same place in both; otherwise every later value shifts into the wrong
     * field.
     */
    public final static Creator<DeviceHumiPlanBean> CREATOR = new Creator<DeviceHumiPlanBean>() {
        public DeviceHumiPlanBean createFromParcel(Parcel parcel) {
            DeviceHumiPlanBean planBean = new DeviceHumiPlanBean();
            planBean.setSwitchOnOff(parcel.readInt());
            planBean.setPeriodParam(parcel.readInt());
            planBean.setStartHour(parcel.readInt());
            planBean.setStartMinutes(parcel.readInt());
            planBean.setEndHour(parcel.readInt());
            planBean.setEndMinutes(parcel.readInt());
            return planBean;
        }

        // Only sizes the array; its slots are null.
        public DeviceHumiPlanBean[] newArray(int i) {
            return new DeviceHumiPlanBean[i];
        }
    };

    /**
     * The flags argument is ignored. The ints go out in field order: switchOnOff, periodParam,
     * startHour, startMinutes, endHour, endMinutes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(switchOnOff);
        parcel.writeInt(periodParam);
        parcel.writeInt(startHour);
        parcel.writeInt(startMinutes);
        parcel.writeInt(endHour);
        parcel.writeInt(endMinutes);
    }

    /**
     * 0 because the parcel holds only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
