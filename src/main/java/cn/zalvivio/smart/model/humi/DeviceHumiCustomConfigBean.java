/*
 * Holds a fixed table of fifteen schedule slots as plain int fields and turns them into JSON text
 * for sending. Each slot is six values in the same order: a switch value, a period parameter, a
 * start hour and minute, and an end hour and minute. Callers fill the slots either all at once
 * through the 90-argument constructor or one field at a time through the setters, then call
 * sendJson to get the payload; toString gives a debug view of the same fields. No method checks
 * ranges or relations between fields, so whatever ints are stored are written out unchanged.
 */
package cn.zalvivio.smart.model.humi;

/**
 * Mutable and without shared or static state: every instance carries its own 90 fields, and a
 * setter call changes only the one field it names, so a schedule being rewritten field by field
 * can be serialized half-updated if sendJson runs between the setter calls.
 */
public class DeviceHumiCustomConfigBean {

    /**
     * Slot 1. Every int field starts at 0, so a slot that is never assigned reads as switch 0,
     * period 0, start 0 and 0, end 0 and 0.
     */
    private int switchOnOff1;
    private int periodParam1;
    private int startHour1;
    private int startMinutes1;
    private int endHour1;
    private int endMinutes1;
    /**
     * Slot 2 repeats the same six-field layout; the numeric suffix is what ties a field to its
     * JSON key, so switchOnOff2 is written out as Switch2.
     */
    private int switchOnOff2;
    private int periodParam2;
    private int startHour2;
    private int startMinutes2;
    private int endHour2;
    private int endMinutes2;
    /**
     * Slots 3 through 15 follow the identical pattern. Adding or removing a field in any slot
     * means editing the constructor, the accessors, toString and sendJson together, because none
     * of them is derived from the others.
     */
    private int switchOnOff3;
    private int periodParam3;
    private int startHour3;
    private int startMinutes3;
    private int endHour3;
    private int endMinutes3;
    private int switchOnOff4;
    private int periodParam4;
    private int startHour4;
    private int startMinutes4;
    private int endHour4;
    private int endMinutes4;
    private int switchOnOff5;
    private int periodParam5;
    private int startHour5;
    private int startMinutes5;
    private int endHour5;
    private int endMinutes5;
    private int switchOnOff6;
    private int periodParam6;
    private int startHour6;
    private int startMinutes6;
    private int endHour6;
    private int endMinutes6;
    private int switchOnOff7;
    private int periodParam7;
    private int startHour7;
    private int startMinutes7;
    private int endHour7;
    private int endMinutes7;
    private int switchOnOff8;
    private int periodParam8;
    private int startHour8;
    private int startMinutes8;
    private int endHour8;
    private int endMinutes8;
    private int switchOnOff9;
    private int periodParam9;
    private int startHour9;
    private int startMinutes9;
    private int endHour9;
    private int endMinutes9;
    /**
     * Slot 10 is the first with a two-digit suffix; sendJson writes its keys as Switch10 through
     * EndMinutes10, and single-digit slots get no zero padding, so the key after EndMinutes9 is
     * Switch10.
     */
    private int switchOnOff10;
    private int periodParam10;
    private int startHour10;
    private int startMinutes10;
    private int endHour10;
    private int endMinutes10;
    private int switchOnOff11;
    private int periodParam11;
    private int startHour11;
    private int startMinutes11;
    private int endHour11;
    private int endMinutes11;
    private int switchOnOff12;
    private int periodParam12;
    private int startHour12;
    private int startMinutes12;
    private int endHour12;
    private int endMinutes12;
    private int switchOnOff13;
    private int periodParam13;
    private int startHour13;
    private int startMinutes13;
    private int endHour13;
    private int endMinutes13;
    private int switchOnOff14;
    private int periodParam14;
    private int startHour14;
    private int startMinutes14;
    private int endHour14;
    private int endMinutes14;
    private int switchOnOff15;
    private int periodParam15;
    private int startHour15;
    private int startMinutes15;
    private int endHour15;
    /**
     * Slot 15 is the last. sendJson writes its six members just before the Reserved member, so any
     * extra slot would need its keys inserted ahead of Reserved to keep that member at the end.
     */
    private int endMinutes15;

    /**
     * Leaves every field at 0. sendJson on such a bean still yields a complete object, with all 90
     * numeric members set to 0 plus Reserved.
     */
    public DeviceHumiCustomConfigBean (){
    }

    /**
     * Takes all 90 values positionally, slot by slot, each slot in the order switch, period
     * parameter, start hour, start minutes, end hour, end minutes. Because every parameter is an
     * int, a swapped argument compiles and is stored silently. For example, a caller who passes
     * start minutes before start hour, as 30 then 8, gets startHour1 = 30 and startMinutes1 = 8
     * with no error.
     */
    public DeviceHumiCustomConfigBean (int switchOnOff1 , int periodParam1 , int startHour1 , int startMinutes1 ,
                                 int endHour1 , int endMinutes1 , int switchOnOff2 , int periodParam2 , int startHour2 ,
                                 int startMinutes2 , int endHour2 , int endMinutes2 , int switchOnOff3 ,
                                 int periodParam3 , int startHour3 , int startMinutes3 , int endHour3 , int endMinutes3 ,
                                 int switchOnOff4 , int periodParam4 , int startHour4 , int startMinutes4 , int endHour4 ,
                                 int endMinutes4 , int switchOnOff5 , int periodParam5 , int startHour5 , int startMinutes5 ,
                                 int endHour5 , int endMinutes5 , int switchOnOff6 , int periodParam6 , int startHour6 ,
                                 int startMinutes6 , int endHour6 , int endMinutes6 , int switchOnOff7 , int periodParam7 ,
                                 int startHour7 , int startMinutes7 , int endHour7 , int endMinutes7 , int switchOnOff8 ,
                                 int periodParam8 , int startHour8 , int startMinutes8 , int endHour8 , int endMinutes8 ,
                                 int switchOnOff9 , int periodParam9 , int startHour9 , int startMinutes9 , int endHour9 ,
                                 int endMinutes9 , int switchOnOff10 , int periodParam10 , int startHour10 ,
                                 int startMinutes10 , int endHour10 , int endMinutes10 , int switchOnOff11 , int periodParam11 ,
                                 int startHour11 , int startMinutes11 , int endHour11 , int endMinutes11 , int switchOnOff12 ,
                                 int periodParam12 , int startHour12 , int startMinutes12 , int endHour12 , int endMinutes12 ,
                                 int switchOnOff13 , int periodParam13 , int startHour13 , int startMinutes13 , int endHour13 ,
                                 int endMinutes13 , int switchOnOff14 , int periodParam14 , int startHour14 ,
                                 int startMinutes14 , int endHour14 , int endMinutes14 , int switchOnOff15 ,
                                 int periodParam15 , int startHour15 , int startMinutes15 , int endHour15 ,
                                 int endMinutes15){
        // Assignments are one to one with no clamping or checks, so out-of-range values such as
        // hour 25 or minutes -1 are kept and later written by sendJson exactly as given.
        this.switchOnOff1 = switchOnOff1;
        this.periodParam1 = periodParam1;
        this.startHour1 = startHour1;
        this.startMinutes1 = startMinutes1;
        this.endHour1 = endHour1;
        this.endMinutes1 = endMinutes1;
        // Each block of six assignments fills one slot in parameter order, which keeps every line
        // easy to match against the signature; a misplaced line would move a value into the wrong
        // slot without any compile error.
        this.switchOnOff2 = switchOnOff2;
        this.periodParam2 = periodParam2;
        this.startHour2 = startHour2;
        this.startMinutes2 = startMinutes2;
        this.endHour2 = endHour2;
        this.endMinutes2 = endMinutes2;
        this.switchOnOff3 = switchOnOff3;
        this.periodParam3 = periodParam3;
        this.startHour3 = startHour3;
        this.startMinutes3 = startMinutes3;
        this.endHour3 = endHour3;
        this.endMinutes3 = endMinutes3;
        this.switchOnOff4 = switchOnOff4;
        this.periodParam4 = periodParam4;
        this.startHour4 = startHour4;
        this.startMinutes4 = startMinutes4;
        this.endHour4 = endHour4;
        this.endMinutes4 = endMinutes4;
        this.switchOnOff5 = switchOnOff5;
        this.periodParam5 = periodParam5;
        this.startHour5 = startHour5;
        this.startMinutes5 = startMinutes5;
        this.endHour5 = endHour5;
        this.endMinutes5 = endMinutes5;
        this.switchOnOff6 = switchOnOff6;
        this.periodParam6 = periodParam6;
        this.startHour6 = startHour6;
        this.startMinutes6 = startMinutes6;
        this.endHour6 = endHour6;
        this.endMinutes6 = endMinutes6;
        this.switchOnOff7 = switchOnOff7;
        this.periodParam7 = periodParam7;
        this.startHour7 = startHour7;
        this.startMinutes7 = startMinutes7;
        this.endHour7 = endHour7;
        this.endMinutes7 = endMinutes7;
        this.switchOnOff8 = switchOnOff8;
        this.periodParam8 = periodParam8;
        this.startHour8 = startHour8;
        this.startMinutes8 = startMinutes8;
        this.endHour8 = endHour8;
        this.endMinutes8 = endMinutes8;
        this.switchOnOff9 = switchOnOff9;
        this.periodParam9 = periodParam9;
        this.startHour9 = startHour9;
        this.startMinutes9 = startMinutes9;
        this.endHour9 = endHour9;
        this.endMinutes9 = endMinutes9;
        // From slot 10 on, the suffixes are two digits, but the block still follows the same
        // six-field order as the earlier slots.
        this.switchOnOff10 = switchOnOff10;
        this.periodParam10 = periodParam10;
        this.startHour10 = startHour10;
        this.startMinutes10 = startMinutes10;
        this.endHour10 = endHour10;
        this.endMinutes10 = endMinutes10;
        this.switchOnOff11 = switchOnOff11;
        this.periodParam11 = periodParam11;
        this.startHour11 = startHour11;
        this.startMinutes11 = startMinutes11;
        this.endHour11 = endHour11;
        this.endMinutes11 = endMinutes11;
        this.switchOnOff12 = switchOnOff12;
        this.periodParam12 = periodParam12;
        this.startHour12 = startHour12;
        this.startMinutes12 = startMinutes12;
        this.endHour12 = endHour12;
        this.endMinutes12 = endMinutes12;
        this.switchOnOff13 = switchOnOff13;
        this.periodParam13 = periodParam13;
        this.startHour13 = startHour13;
        this.startMinutes13 = startMinutes13;
        this.endHour13 = endHour13;
        this.endMinutes13 = endMinutes13;
        this.switchOnOff14 = switchOnOff14;
        this.periodParam14 = periodParam14;
        this.startHour14 = startHour14;
        this.startMinutes14 = startMinutes14;
        this.endHour14 = endHour14;
        this.endMinutes14 = endMinutes14;
        // The last block fills slot 15. After it, every field has been set from the arguments, and
        // there is no derived state that would need to be recomputed.
        this.switchOnOff15 = switchOnOff15;
        this.periodParam15 = periodParam15;
        this.startHour15 = startHour15;
        this.startMinutes15 = startMinutes15;
        this.endHour15 = endHour15;
        this.endMinutes15 = endMinutes15;
    }

    /**
     * Accessors read or replace a single field directly. There is no validation, event or link
     * between fields, so a start hour later than the end hour is accepted.
     */
    public int getSwitchOnOff1() {
        return switchOnOff1;
    }

    /**
     * Changing the switch value does not clear or reset the slot's times; the other five fields of
     * slot 1 keep whatever they held.
     */
    public void setSwitchOnOff1(int switchOnOff1) {
        this.switchOnOff1 = switchOnOff1;
    }

    /**
     * Whatever int is stored here appears verbatim as PeriodParam1 in sendJson; no range is
     * enforced.
     */
    public int getPeriodParam1() {
        return periodParam1;
    }

    public void setPeriodParam1(int periodParam1) {
        this.periodParam1 = periodParam1;
    }

    /**
     * Start and end are each held as a separate hour field and minute field rather than one time
     * value. Moving a start from 8:59 to 9:00 therefore takes two calls, setStartHour1(9) and
     * setStartMinutes1(0), and a sendJson call made between them would send 9:59.
     */
    public int getStartHour1() {
        return startHour1;
    }

    public void setStartHour1(int startHour1) {
        this.startHour1 = startHour1;
    }

    public int getStartMinutes1() {
        return startMinutes1;
    }

    public void setStartMinutes1(int startMinutes1) {
        this.startMinutes1 = startMinutes1;
    }

    /**
     * Nothing compares end to start: an end of 6:00 with a start of 22:00 is stored as given, and
     * the text from sendJson carries both values unchanged.
     */
    public int getEndHour1() {
        return endHour1;
    }

    public void setEndHour1(int endHour1) {
        this.endHour1 = endHour1;
    }

    public int getEndMinutes1() {
        return endMinutes1;
    }

    public void setEndMinutes1(int endMinutes1) {
        this.endMinutes1 = endMinutes1;
    }

    /**
     * Slot 2 accessors mirror slot 1 exactly; only the suffix differs, and it selects the JSON
     * keys Switch2 through EndMinutes2.
     */
    public int getSwitchOnOff2() {
        return switchOnOff2;
    }

    public void setSwitchOnOff2(int switchOnOff2) {
        this.switchOnOff2 = switchOnOff2;
    }

    public int getPeriodParam2() {
        return periodParam2;
    }

    public void setPeriodParam2(int periodParam2) {
        this.periodParam2 = periodParam2;
    }

    public int getStartHour2() {
        return startHour2;
    }

    public void setStartHour2(int startHour2) {
        this.startHour2 = startHour2;
    }

    public int getStartMinutes2() {
        return startMinutes2;
    }

    public void setStartMinutes2(int startMinutes2) {
        this.startMinutes2 = startMinutes2;
    }

    public int getEndHour2() {
        return endHour2;
    }

    public void setEndHour2(int endHour2) {
        this.endHour2 = endHour2;
    }

    public int getEndMinutes2() {
        return endMinutes2;
    }

    /**
     * Minutes are not carried into hours: setting 60 here keeps 60 and leaves endHour2 unchanged.
     */
    public void setEndMinutes2(int endMinutes2) {
        this.endMinutes2 = endMinutes2;
    }

    public int getSwitchOnOff3() {
        return switchOnOff3;
    }

    public void setSwitchOnOff3(int switchOnOff3) {
        this.switchOnOff3 = switchOnOff3;
    }

    public int getPeriodParam3() {
        return periodParam3;
    }

    public void setPeriodParam3(int periodParam3) {
        this.periodParam3 = periodParam3;
    }

    public int getStartHour3() {
        return startHour3;
    }

    public void setStartHour3(int startHour3) {
        this.startHour3 = startHour3;
    }

    public int getStartMinutes3() {
        return startMinutes3;
    }

    public void setStartMinutes3(int startMinutes3) {
        this.startMinutes3 = startMinutes3;
    }

    public int getEndHour3() {
        return endHour3;
    }

    public void setEndHour3(int endHour3) {
        this.endHour3 = endHour3;
    }

    public int getEndMinutes3() {
        return endMinutes3;
    }

    public void setEndMinutes3(int endMinutes3) {
        this.endMinutes3 = endMinutes3;
    }

    /**
     * The getters return primitive ints, so a field that was never set cannot be told apart from
     * one explicitly set to 0.
     */
    public int getSwitchOnOff4() {
        return switchOnOff4;
    }

    public void setSwitchOnOff4(int switchOnOff4) {
        this.switchOnOff4 = switchOnOff4;
    }

    public int getPeriodParam4() {
        return periodParam4;
    }

    public void setPeriodParam4(int periodParam4) {
        this.periodParam4 = periodParam4;
    }

    public int getStartHour4() {
        return startHour4;
    }

    public void setStartHour4(int startHour4) {
        this.startHour4 = startHour4;
    }

    public int getStartMinutes4() {
        return startMinutes4;
    }

    public void setStartMinutes4(int startMinutes4) {
        this.startMinutes4 = startMinutes4;
    }

    public int getEndHour4() {
        return endHour4;
    }

    public void setEndHour4(int endHour4) {
        this.endHour4 = endHour4;
    }

    public int getEndMinutes4() {
        return endMinutes4;
    }

    /**
     * Negative values are stored too; sendJson prints them with a minus sign, for example
     * "EndMinutes4":-1, which is still a valid JSON number.
     */
    public void setEndMinutes4(int endMinutes4) {
        this.endMinutes4 = endMinutes4;
    }

    public int getSwitchOnOff5() {
        return switchOnOff5;
    }

    public void setSwitchOnOff5(int switchOnOff5) {
        this.switchOnOff5 = switchOnOff5;
    }

    public int getPeriodParam5() {
        return periodParam5;
    }

    public void setPeriodParam5(int periodParam5) {
        this.periodParam5 = periodParam5;
    }

    public int getStartHour5() {
        return startHour5;
    }

    public void setStartHour5(int startHour5) {
        this.startHour5 = startHour5;
    }

    public int getStartMinutes5() {
        return startMinutes5;
    }

    public void setStartMinutes5(int startMinutes5) {
        this.startMinutes5 = startMinutes5;
    }

    public int getEndHour5() {
        return endHour5;
    }

    public void setEndHour5(int endHour5) {
        this.endHour5 = endHour5;
    }

    public int getEndMinutes5() {
        return endMinutes5;
    }

    public void setEndMinutes5(int endMinutes5) {
        this.endMinutes5 = endMinutes5;
    }

    /**
     * Any slot can be filled regardless of the others. sendJson writes all fifteen slots every
     * time, and the bean has no flag that marks a slot as unused apart from the values themselves.
     */
    public int getSwitchOnOff6() {
        return switchOnOff6;
    }

    public void setSwitchOnOff6(int switchOnOff6) {
        this.switchOnOff6 = switchOnOff6;
    }

    public int getPeriodParam6() {
        return periodParam6;
    }

    public void setPeriodParam6(int periodParam6) {
        this.periodParam6 = periodParam6;
    }

    public int getStartHour6() {
        return startHour6;
    }

    public void setStartHour6(int startHour6) {
        this.startHour6 = startHour6;
    }

    public int getStartMinutes6() {
        return startMinutes6;
    }

    public void setStartMinutes6(int startMinutes6) {
        this.startMinutes6 = startMinutes6;
    }

    public int getEndHour6() {
        return endHour6;
    }

    public void setEndHour6(int endHour6) {
        this.endHour6 = endHour6;
    }

    public int getEndMinutes6() {
        return endMinutes6;
    }

    public void setEndMinutes6(int endMinutes6) {
        this.endMinutes6 = endMinutes6;
    }

    public int getSwitchOnOff7() {
        return switchOnOff7;
    }

    public void setSwitchOnOff7(int switchOnOff7) {
        this.switchOnOff7 = switchOnOff7;
    }

    public int getPeriodParam7() {
        return periodParam7;
    }

    public void setPeriodParam7(int periodParam7) {
        this.periodParam7 = periodParam7;
    }

    public int getStartHour7() {
        return startHour7;
    }

    public void setStartHour7(int startHour7) {
        this.startHour7 = startHour7;
    }

    public int getStartMinutes7() {
        return startMinutes7;
    }

    public void setStartMinutes7(int startMinutes7) {
        this.startMinutes7 = startMinutes7;
    }

    public int getEndHour7() {
        return endHour7;
    }

    public void setEndHour7(int endHour7) {
        this.endHour7 = endHour7;
    }

    public int getEndMinutes7() {
        return endMinutes7;
    }

    public void setEndMinutes7(int endMinutes7) {
        this.endMinutes7 = endMinutes7;
    }

    /**
     * Slot 8 accessors follow the same pattern. Each getter simply returns the stored int, so
     * reading a slot has no side effects and can be repeated freely.
     */
    public int getSwitchOnOff8() {
        return switchOnOff8;
    }

    public void setSwitchOnOff8(int switchOnOff8) {
        this.switchOnOff8 = switchOnOff8;
    }

    public int getPeriodParam8() {
        return periodParam8;
    }

    public void setPeriodParam8(int periodParam8) {
        this.periodParam8 = periodParam8;
    }

    public int getStartHour8() {
        return startHour8;
    }

    public void setStartHour8(int startHour8) {
        this.startHour8 = startHour8;
    }

    public int getStartMinutes8() {
        return startMinutes8;
    }

    public void setStartMinutes8(int startMinutes8) {
        this.startMinutes8 = startMinutes8;
    }

    public int getEndHour8() {
        return endHour8;
    }

    public void setEndHour8(int endHour8) {
        this.endHour8 = endHour8;
    }

    public int getEndMinutes8() {
        return endMinutes8;
    }

    public void setEndMinutes8(int endMinutes8) {
        this.endMinutes8 = endMinutes8;
    }

    public int getSwitchOnOff9() {
        return switchOnOff9;
    }

    public void setSwitchOnOff9(int switchOnOff9) {
        this.switchOnOff9 = switchOnOff9;
    }

    public int getPeriodParam9() {
        return periodParam9;
    }

    public void setPeriodParam9(int periodParam9) {
        this.periodParam9 = periodParam9;
    }

    public int getStartHour9() {
        return startHour9;
    }

    public void setStartHour9(int startHour9) {
        this.startHour9 = startHour9;
    }

    public int getStartMinutes9() {
        return startMinutes9;
    }

    public void setStartMinutes9(int startMinutes9) {
        this.startMinutes9 = startMinutes9;
    }

    public int getEndHour9() {
        return endHour9;
    }

    public void setEndHour9(int endHour9) {
        this.endHour9 = endHour9;
    }

    public int getEndMinutes9() {
        return endMinutes9;
    }

    public void setEndMinutes9(int endMinutes9) {
        this.endMinutes9 = endMinutes9;
    }

    /**
     * First accessors with a two-digit suffix. Like every other slot, these are separate named
     * methods, so code that walks through the slots has to call each method by name because the
     * fields are not held in an array.
     */
    public int getSwitchOnOff10() {
        return switchOnOff10;
    }

    public void setSwitchOnOff10(int switchOnOff10) {
        this.switchOnOff10 = switchOnOff10;
    }

    public int getPeriodParam10() {
        return periodParam10;
    }

    public void setPeriodParam10(int periodParam10) {
        this.periodParam10 = periodParam10;
    }

    public int getStartHour10() {
        return startHour10;
    }

    public void setStartHour10(int startHour10) {
        this.startHour10 = startHour10;
    }

    public int getStartMinutes10() {
        return startMinutes10;
    }

    public void setStartMinutes10(int startMinutes10) {
        this.startMinutes10 = startMinutes10;
    }

    public int getEndHour10() {
        return endHour10;
    }

    public void setEndHour10(int endHour10) {
        this.endHour10 = endHour10;
    }

    public int getEndMinutes10() {
        return endMinutes10;
    }

    /**
     * The setter overwrites the previous value outright; a second call with the same value changes
     * nothing, and there is no record of earlier values.
     */
    public void setEndMinutes10(int endMinutes10) {
        this.endMinutes10 = endMinutes10;
    }

    public int getSwitchOnOff11() {
        return switchOnOff11;
    }

    public void setSwitchOnOff11(int switchOnOff11) {
        this.switchOnOff11 = switchOnOff11;
    }

    public int getPeriodParam11() {
        return periodParam11;
    }

    public void setPeriodParam11(int periodParam11) {
        this.periodParam11 = periodParam11;
    }

    public int getStartHour11() {
        return startHour11;
    }

    public void setStartHour11(int startHour11) {
        this.startHour11 = startHour11;
    }

    public int getStartMinutes11() {
        return startMinutes11;
    }

    public void setStartMinutes11(int startMinutes11) {
        this.startMinutes11 = startMinutes11;
    }

    public int getEndHour11() {
        return endHour11;
    }

    public void setEndHour11(int endHour11) {
        this.endHour11 = endHour11;
    }

    public int getEndMinutes11() {
        return endMinutes11;
    }

    public void setEndMinutes11(int endMinutes11) {
        this.endMinutes11 = endMinutes11;
    }

    /**
     * Slot 12 accessors behave like those of slot 1: direct field reads and writes with no checks.
     */
    public int getSwitchOnOff12() {
        return switchOnOff12;
    }

    public void setSwitchOnOff12(int switchOnOff12) {
        this.switchOnOff12 = switchOnOff12;
    }

    public int getPeriodParam12() {
        return periodParam12;
    }

    public void setPeriodParam12(int periodParam12) {
        this.periodParam12 = periodParam12;
    }

    public int getStartHour12() {
        return startHour12;
    }

    public void setStartHour12(int startHour12) {
        this.startHour12 = startHour12;
    }

    public int getStartMinutes12() {
        return startMinutes12;
    }

    public void setStartMinutes12(int startMinutes12) {
        this.startMinutes12 = startMinutes12;
    }

    public int getEndHour12() {
        return endHour12;
    }

    public void setEndHour12(int endHour12) {
        this.endHour12 = endHour12;
    }

    public int getEndMinutes12() {
        return endMinutes12;
    }

    public void setEndMinutes12(int endMinutes12) {
        this.endMinutes12 = endMinutes12;
    }

    public int getSwitchOnOff13() {
        return switchOnOff13;
    }

    public void setSwitchOnOff13(int switchOnOff13) {
        this.switchOnOff13 = switchOnOff13;
    }

    public int getPeriodParam13() {
        return periodParam13;
    }

    public void setPeriodParam13(int periodParam13) {
        this.periodParam13 = periodParam13;
    }

    public int getStartHour13() {
        return startHour13;
    }

    public void setStartHour13(int startHour13) {
        this.startHour13 = startHour13;
    }

    public int getStartMinutes13() {
        return startMinutes13;
    }

    public void setStartMinutes13(int startMinutes13) {
        this.startMinutes13 = startMinutes13;
    }

    public int getEndHour13() {
        return endHour13;
    }

    public void setEndHour13(int endHour13) {
        this.endHour13 = endHour13;
    }

    public int getEndMinutes13() {
        return endMinutes13;
    }

    public void setEndMinutes13(int endMinutes13) {
        this.endMinutes13 = endMinutes13;
    }

    /**
     * Slot 14 values follow slot 13 in every output: toString and sendJson both walk the slots in
     * ascending order.
     */
    public int getSwitchOnOff14() {
        return switchOnOff14;
    }

    public void setSwitchOnOff14(int switchOnOff14) {
        this.switchOnOff14 = switchOnOff14;
    }

    public int getPeriodParam14() {
        return periodParam14;
    }

    public void setPeriodParam14(int periodParam14) {
        this.periodParam14 = periodParam14;
    }

    public int getStartHour14() {
        return startHour14;
    }

    public void setStartHour14(int startHour14) {
        this.startHour14 = startHour14;
    }

    public int getStartMinutes14() {
        return startMinutes14;
    }

    public void setStartMinutes14(int startMinutes14) {
        this.startMinutes14 = startMinutes14;
    }

    public int getEndHour14() {
        return endHour14;
    }

    public void setEndHour14(int endHour14) {
        this.endHour14 = endHour14;
    }

    public int getEndMinutes14() {
        return endMinutes14;
    }

    public void setEndMinutes14(int endMinutes14) {
        this.endMinutes14 = endMinutes14;
    }

    /**
     * Accessors for the last slot. The fields they read are the last six numeric members of the
     * sendJson text.
     */
    public int getSwitchOnOff15() {
        return switchOnOff15;
    }

    public void setSwitchOnOff15(int switchOnOff15) {
        this.switchOnOff15 = switchOnOff15;
    }

    public int getPeriodParam15() {
        return periodParam15;
    }

    public void setPeriodParam15(int periodParam15) {
        this.periodParam15 = periodParam15;
    }

    public int getStartHour15() {
        return startHour15;
    }

    public void setStartHour15(int startHour15) {
        this.startHour15 = startHour15;
    }

    public int getStartMinutes15() {
        return startMinutes15;
    }

    public void setStartMinutes15(int startMinutes15) {
        this.startMinutes15 = startMinutes15;
    }

    public int getEndHour15() {
        return endHour15;
    }

    public void setEndHour15(int endHour15) {
        this.endHour15 = endHour15;
    }

    public int getEndMinutes15() {
        return endMinutes15;
    }

    /**
     * Last setter. The value stored here is written by sendJson as EndMinutes15, the final numeric
     * member before Reserved.
     */
    public void setEndMinutes15(int endMinutes15) {
        this.endMinutes15 = endMinutes15;
    }

    /**
     * Lists every field as name=value in declaration order using the Java field names, unlike
     * sendJson, which uses its own key names. For a default bean, the result begins
     * DeviceHumiCustomConfigBean{switchOnOff1=0, periodParam1=0 and ends endMinutes15=0}. The
     * output is for logging and debugging, not a format that is parsed back.
     */
    @Override
    public String toString() {
        // Values print as plain decimal ints. The closing brace is appended as a char literal,
        // which string concatenation turns into the single character }.
        return "DeviceHumiCustomConfigBean{" +
                "switchOnOff1=" + switchOnOff1 +
                ", periodParam1=" + periodParam1 +
                ", startHour1=" + startHour1 +
                ", startMinutes1=" + startMinutes1 +
                ", endHour1=" + endHour1 +
                ", endMinutes1=" + endMinutes1 +
                ", switchOnOff2=" + switchOnOff2 +
                ", periodParam2=" + periodParam2 +
                ", startHour2=" + startHour2 +
                ", startMinutes2=" + startMinutes2 +
                ", endHour2=" + endHour2 +
                ", endMinutes2=" + endMinutes2 +
                ", switchOnOff3=" + switchOnOff3 +
                ", periodParam3=" + periodParam3 +
                ", startHour3=" + startHour3 +
                ", startMinutes3=" + startMinutes3 +
                ", endHour3=" + endHour3 +
                ", endMinutes3=" + endMinutes3 +
                ", switchOnOff4=" + switchOnOff4 +
                ", periodParam4=" + periodParam4 +
                ", startHour4=" + startHour4 +
                ", startMinutes4=" + startMinutes4 +
                ", endHour4=" + endHour4 +
                ", endMinutes4=" + endMinutes4 +
                ", switchOnOff5=" + switchOnOff5 +
                ", periodParam5=" + periodParam5 +
                ", startHour5=" + startHour5 +
                ", startMinutes5=" + startMinutes5 +
                ", endHour5=" + endHour5 +
                ", endMinutes5=" + endMinutes5 +
                ", switchOnOff6=" + switchOnOff6 +
                ", periodParam6=" + periodParam6 +
                ", startHour6=" + startHour6 +
                ", startMinutes6=" + startMinutes6 +
                ", endHour6=" + endHour6 +
                ", endMinutes6=" + endMinutes6 +
                ", switchOnOff7=" + switchOnOff7 +
                ", periodParam7=" + periodParam7 +
                ", startHour7=" + startHour7 +
                ", startMinutes7=" + startMinutes7 +
                ", endHour7=" + endHour7 +
                ", endMinutes7=" + endMinutes7 +
                ", switchOnOff8=" + switchOnOff8 +
                ", periodParam8=" + periodParam8 +
                ", startHour8=" + startHour8 +
                ", startMinutes8=" + startMinutes8 +
                ", endHour8=" + endHour8 +
                ", endMinutes8=" + endMinutes8 +
                ", switchOnOff9=" + switchOnOff9 +
                ", periodParam9=" + periodParam9 +
                ", startHour9=" + startHour9 +
                ", startMinutes9=" + startMinutes9 +
                ", endHour9=" + endHour9 +
                ", endMinutes9=" + endMinutes9 +
                ", switchOnOff10=" + switchOnOff10 +
                ", periodParam10=" + periodParam10 +
                ", startHour10=" + startHour10 +
                ", startMinutes10=" + startMinutes10 +
                ", endHour10=" + endHour10 +
                ", endMinutes10=" + endMinutes10 +
                ", switchOnOff11=" + switchOnOff11 +
                ", periodParam11=" + periodParam11 +
                ", startHour11=" + startHour11 +
                ", startMinutes11=" + startMinutes11 +
                ", endHour11=" + endHour11 +
                ", endMinutes11=" + endMinutes11 +
                ", switchOnOff12=" + switchOnOff12 +
                ", periodParam12=" + periodParam12 +
                ", startHour12=" + startHour12 +
                ", startMinutes12=" + startMinutes12 +
                ", endHour12=" + endHour12 +
                ", endMinutes12=" + endMinutes12 +
                ", switchOnOff13=" + switchOnOff13 +
                ", periodParam13=" + periodParam13 +
                ", startHour13=" + startHour13 +
                ", startMinutes13=" + startMinutes13 +
                ", endHour13=" + endHour13 +
                ", endMinutes13=" + endMinutes13 +
                ", switchOnOff14=" + switchOnOff14 +
                ", periodParam14=" + periodParam14 +
                ", startHour14=" + startHour14 +
                ", startMinutes14=" + startMinutes14 +
                ", endHour14=" + endHour14 +
                ", endMinutes14=" + endMinutes14 +
                ", switchOnOff15=" + switchOnOff15 +
                ", periodParam15=" + periodParam15 +
                ", startHour15=" + startHour15 +
                ", startMinutes15=" + startMinutes15 +
                ", endHour15=" + endHour15 +
                ", endMinutes15=" + endMinutes15 +
                '}';
    }

    /**
     * Builds one JSON object as text by plain string concatenation. Its keys are written by hand,
     * Switch, PeriodParam, StartHour, StartMinutes, EndHour and EndMinutes with the slot number
     * appended, so they do not follow the field names, and renaming a field does not change the
     * output. Every value comes from an int, so no escaping is needed, and each member is a bare
     * JSON number.
     */
    public String sendJson(){
        // Members are separated by a comma and a space and appear in slot order. If slot 1 holds
        // switch 1, period 2, start 8 and 30, and end 17 and 45, the text begins {"Switch1":1,
        // "PeriodParam1":2, "StartHour1":8, "StartMinutes1":30, "EndHour1":17, "EndMinutes1":45,
        // followed by the other 84 numeric members.
        String json = "{\"Switch1\":" + switchOnOff1 + ", \"PeriodParam1\":" + periodParam1 + ", \"StartHour1\":" + startHour1 + ", \"StartMinutes1\":" + startMinutes1 + ", \"EndHour1\":" + endHour1 + ", \"EndMinutes1\":" + endMinutes1 +
                ", \"Switch2\":" + switchOnOff2 + ", \"PeriodParam2\":" + periodParam2 + ", \"StartHour2\":" + startHour2 + ", \"StartMinutes2\":" + startMinutes2 + ", \"EndHour2\":" + endHour2 + ", \"EndMinutes2\":" + endMinutes2 +
                ", \"Switch3\":" + switchOnOff3 + ", \"PeriodParam3\":" + periodParam3 + ", \"StartHour3\":" + startHour3 + ", \"StartMinutes3\":" + startMinutes3 + ", \"EndHour3\":" + endHour3 + ", \"EndMinutes3\":" + endMinutes3 +
                ", \"Switch4\":" + switchOnOff4 + ", \"PeriodParam4\":" + periodParam4 + ", \"StartHour4\":" + startHour4 + ", \"StartMinutes4\":" + startMinutes4 + ", \"EndHour4\":" + endHour4 + ", \"EndMinutes4\":" + endMinutes4 +
                ", \"Switch5\":" + switchOnOff5 + ", \"PeriodParam5\":" + periodParam5 + ", \"StartHour5\":" + startHour5 + ", \"StartMinutes5\":" + startMinutes5 + ", \"EndHour5\":" + endHour5 + ", \"EndMinutes5\":" + endMinutes5 +
                ", \"Switch6\":" + switchOnOff6 + ", \"PeriodParam6\":" + periodParam6 + ", \"StartHour6\":" + startHour6 + ", \"StartMinutes6\":" + startMinutes6 + ", \"EndHour6\":" + endHour6 + ", \"EndMinutes6\":" + endMinutes6 +
                ", \"Switch7\":" + switchOnOff7 + ", \"PeriodParam7\":" + periodParam7 + ", \"StartHour7\":" + startHour7 + ", \"StartMinutes7\":" + startMinutes7 + ", \"EndHour7\":" + endHour7 + ", \"EndMinutes7\":" + endMinutes7 +
                ", \"Switch8\":" + switchOnOff8 + ", \"PeriodParam8\":" + periodParam8 + ", \"StartHour8\":" + startHour8 + ", \"StartMinutes8\":" + startMinutes8 + ", \"EndHour8\":" + endHour8 + ", \"EndMinutes8\":" + endMinutes8 +
                ", \"Switch9\":" + switchOnOff9 + ", \"PeriodParam9\":" + periodParam9 + ", \"StartHour9\":" + startHour9 + ", \"StartMinutes9\":" + startMinutes9 + ", \"EndHour9\":" + endHour9 + ", \"EndMinutes9\":" + endMinutes9 +
                ", \"Switch10\":" + switchOnOff10 + ", \"PeriodParam10\":" + periodParam10 + ", \"StartHour10\":" + startHour10 + ", \"StartMinutes10\":" + startMinutes10 + ", \"EndHour10\":" + endHour10 + ", \"EndMinutes10\":" + endMinutes10 +
                ", \"Switch11\":" + switchOnOff11 + ", \"PeriodParam11\":" + periodParam11 + ", \"StartHour11\":" + startHour11 + ", \"StartMinutes11\":" + startMinutes11 + ", \"EndHour11\":" + endHour11 + ", \"EndMinutes11\":" + endMinutes11 +
                ", \"Switch12\":" + switchOnOff12 + ", \"PeriodParam12\":" + periodParam12 + ", \"StartHour12\":" + startHour12 + ", \"StartMinutes12\":" + startMinutes12 + ", \"EndHour12\":" + endHour12 + ", \"EndMinutes12\":" + endMinutes12 +
                ", \"Switch13\":" + switchOnOff13 + ", \"PeriodParam13\":" + periodParam13 + ", \"StartHour13\":" + startHour13 + ", \"StartMinutes13\":" + startMinutes13 + ", \"EndHour13\":" + endHour13 + ", \"EndMinutes13\":" + endMinutes13 +
                ", \"Switch14\":" + switchOnOff14 + ", \"PeriodParam14\":" + periodParam14 + ", \"StartHour14\":" + startHour14 + ", \"StartMinutes14\":" + startMinutes14 + ", \"EndHour14\":" + endHour14 + ", \"EndMinutes14\":" + endMinutes14 +
                ", \"Switch15\":" + switchOnOff15 + ", \"PeriodParam15\":" + periodParam15 + ", \"StartHour15\":" + startHour15 + ", \"StartMinutes15\":" + startMinutes15 + ", \"EndHour15\":" + endHour15 + ", \"EndMinutes15\":" + endMinutes15
                + ", \"Reserved\":\"00\"}";
        // The returned text always has 91 members: the 90 slot values followed by Reserved, the
        // only string-valued member, which is fixed at "00" whatever the bean holds. Each call
        // builds a new string from the current fields, so later setter calls do not affect text
        // already returned.
        return json;
    }
}
