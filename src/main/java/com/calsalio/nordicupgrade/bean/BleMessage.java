package com.calsalio.nordicupgrade.bean;

/**
 * A task's report: the task (target) and a description (for ScanDfuTask, the address found).
 */
public class BleMessage {
    public Object target;
    public String description;

    public BleMessage(Object target) {
        this.target = target;
    }

    public BleMessage(String description, Object target) {
        this.description = description;
        this.target = target;
    }
}
