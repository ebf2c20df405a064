/*
 * Serializable holder for one upgrade progress reading with plain accessors; both ints are 0 until
 * set.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

/**
 * 固件升级进度：progress 0~100；upgradeStatus 3 为升级失败
 */
public class FirewareUpdateProgressBean implements Serializable {

    private int progress;
    private int upgradeStatus;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }
}
