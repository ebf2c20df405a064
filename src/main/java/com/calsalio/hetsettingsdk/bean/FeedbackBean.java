/*
 * Read-only holder of one feedback with getters only; being Serializable, it can be put into an
 * Intent extra or a Bundle.
 */
package com.calsalio.hetsettingsdk.bean;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

import java.io.Serializable;

/**
 * One feedback of the list: feedbackType 1..5, feedbackTime in epoch ms, product only for type 2.
 */
public class FeedbackBean implements Serializable {

    private int feedbackId;
    private String content;
    private int feedbackType;
    private long feedbackTime;
    private DeviceBean product;
    private HetUserInfoBean user;

    public int getFeedbackId() {
        return feedbackId;
    }

    public String getContent() {
        return content;
    }

    public int getFeedbackType() {
        return feedbackType;
    }

    public long getFeedbackTime() {
        return feedbackTime;
    }

    public DeviceBean getProduct() {
        return product;
    }

    public HetUserInfoBean getUser() {
        return user;
    }
}
