/*
 * Holds one timer setting as five ints and implements Parcelable so it can be passed between
 * Android components. writeToParcel writes the values in a fixed order. CREATOR reads them back in
 * that same order through the empty constructor and the setters, so the two lists must change
 * together. Nothing checks ranges.
 */
package cn.zalvivio.smart.model.mini;

import android.os.Parcel;
import android.os.Parcelable;

public class MiniTimeSetBean implements Parcelable {
    private int switchOnOff;//开关
    private int periodParam;//周期循环
    private int startHour;//开始时间:小时
    private int startMinutes;//开始时间:分钟
    private int totalTime;//总时间

    public MiniTimeSetBean() {
    }

    public MiniTimeSetBean(int switchOnOff, int periodParam, int startHour, int startMinutes, int totalTime) {
        this.switchOnOff = switchOnOff;
        this.periodParam = periodParam;
        this.startHour = startHour;
        this.startMinutes = startMinutes;
        this.totalTime = totalTime;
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

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }


    @Override
    public String toString() {
        return "MiniTimeSetBean{" +
                "switchOnOff=" + switchOnOff +
                ", periodParam=" + periodParam +
                ", startHour=" + startHour +
                ", startMinutes=" + startMinutes +
                ", totalTime=" + totalTime +
                '}';
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling. Reads carry no field tags,
     * so reading in any order other than writeToParcel's would put values in the wrong fields.
     */
    public final static Creator<MiniTimeSetBean> CREATOR = new Creator<MiniTimeSetBean>() {
        public MiniTimeSetBean createFromParcel(Parcel parcel) {
            MiniTimeSetBean timeSetBean = new MiniTimeSetBean();
            timeSetBean.setSwitchOnOff(parcel.readInt());
            timeSetBean.setPeriodParam(parcel.readInt());
            timeSetBean.setStartHour(parcel.readInt());//开始时间:小时
            timeSetBean.setStartMinutes(parcel.readInt());//开始时间:分钟
            timeSetBean.setTotalTime(parcel.readInt());//总时间
            return timeSetBean;
        }

        // Math.max turns a negative size into an empty array instead of a
        // NegativeArraySizeException.
        public MiniTimeSetBean[] newArray(int i) {
            return new MiniTimeSetBean[Math.max(i, 0)];
        }
    };

    /**
     * The flags argument is not used. Each value is written as a plain int in field order,
     * matching the reads in createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(switchOnOff);
        parcel.writeInt(periodParam);//周期循环
        parcel.writeInt(startHour);//开始时间:小时
        parcel.writeInt(startMinutes);//开始时间:分钟
        parcel.writeInt(totalTime);//总时间
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
