package com.calsalio.mcuota.bean;

/**
 * A task's report: the task (target), a description and, for progress, the percentage (what).
 */
public class BleMessage {
    public Object target;
    public String description;
    public int what;

    public BleMessage(Object target) {
        this.target = target;
    }

    public BleMessage(String description, Object target) {
        this.description = description;
        this.target = target;
    }

    public BleMessage(int what, Object target) {
        this.what = what;
        this.target = target;
    }
}
