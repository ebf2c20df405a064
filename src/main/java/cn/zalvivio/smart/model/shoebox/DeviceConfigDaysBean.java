/*
 * One day's hourly mode plan, stored as 24 plain int fields with a getter and a setter each. Hour
 * h (0..23) lives in field timeH, so code that works by hour index must pick the matching accessor
 * by name. No serialVersionUID is declared, so the runtime derives one from the class's shape.
 * Adding, removing or renaming a field therefore makes copies serialized before the change
 * unreadable.
 */
package cn.zalvivio.smart.model.shoebox;

import java.io.Serializable;

/**
 * One day of the custom schedule: the mode code (0 none, 1 deodorant, 2 sterilize, 3 air dry,
 * 4 drying) of each hour, time0..time23.
 */
public class DeviceConfigDaysBean implements Serializable {
    /**
     * A new bean holds 0, the "none" mode, in every hour until setters change it.
     */
    private int time0;
    private int time1;
    private int time2;
    private int time3;
    private int time4;
    private int time5;
    private int time6;
    private int time7;
    /**
     * Example: air drying from 08:00 to 10:00 sets time8 and time9 to 3 and leaves every other
     * hour 0.
     */
    private int time8;
    private int time9;
    private int time10;
    private int time11;
    private int time12;
    private int time13;
    private int time14;
    private int time15;
    private int time16;
    private int time17;
    private int time18;
    private int time19;
    private int time20;
    private int time21;
    private int time22;
    private int time23;

    /**
     * Getters return the stored code as it is; nothing in this class maps codes to mode names.
     */
    public int getTime0() {
        return time0;
    }

    /**
     * Setters store any int; nothing here keeps a value within the codes 0..4.
     */
    public void setTime0(int time0) {
        this.time0 = time0;
    }

    public int getTime1() {
        return time1;
    }

    public void setTime1(int time1) {
        this.time1 = time1;
    }

    public int getTime2() {
        return time2;
    }

    public void setTime2(int time2) {
        this.time2 = time2;
    }

    public int getTime3() {
        return time3;
    }

    public void setTime3(int time3) {
        this.time3 = time3;
    }

    public int getTime4() {
        return time4;
    }

    public void setTime4(int time4) {
        this.time4 = time4;
    }

    public int getTime5() {
        return time5;
    }

    public void setTime5(int time5) {
        this.time5 = time5;
    }

    public int getTime6() {
        return time6;
    }

    public void setTime6(int time6) {
        this.time6 = time6;
    }

    public int getTime7() {
        return time7;
    }

    public void setTime7(int time7) {
        this.time7 = time7;
    }

    public int getTime8() {
        return time8;
    }

    public void setTime8(int time8) {
        this.time8 = time8;
    }

    public int getTime9() {
        return time9;
    }

    public void setTime9(int time9) {
        this.time9 = time9;
    }

    public int getTime10() {
        return time10;
    }

    public void setTime10(int time10) {
        this.time10 = time10;
    }

    public int getTime11() {
        return time11;
    }

    public void setTime11(int time11) {
        this.time11 = time11;
    }

    public int getTime12() {
        return time12;
    }

    public void setTime12(int time12) {
        this.time12 = time12;
    }

    public int getTime13() {
        return time13;
    }

    public void setTime13(int time13) {
        this.time13 = time13;
    }

    public int getTime14() {
        return time14;
    }

    public void setTime14(int time14) {
        this.time14 = time14;
    }

    public int getTime15() {
        return time15;
    }

    public void setTime15(int time15) {
        this.time15 = time15;
    }

    public int getTime16() {
        return time16;
    }

    public void setTime16(int time16) {
        this.time16 = time16;
    }

    public int getTime17() {
        return time17;
    }

    public void setTime17(int time17) {
        this.time17 = time17;
    }

    public int getTime18() {
        return time18;
    }

    public void setTime18(int time18) {
        this.time18 = time18;
    }

    public int getTime19() {
        return time19;
    }

    public void setTime19(int time19) {
        this.time19 = time19;
    }

    public int getTime20() {
        return time20;
    }

    public void setTime20(int time20) {
        this.time20 = time20;
    }

    public int getTime21() {
        return time21;
    }

    public void setTime21(int time21) {
        this.time21 = time21;
    }

    public int getTime22() {
        return time22;
    }

    public void setTime22(int time22) {
        this.time22 = time22;
    }

    public int getTime23() {
        return time23;
    }

    /**
     * The last of the 24 setters. A caller filling the whole day must call all 24, as there is no
     * bulk setter.
     */
    public void setTime23(int time23) {
        this.time23 = time23;
    }
}
