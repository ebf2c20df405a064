package cn.zalvivio.smart.model;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

import java.io.Serializable;

/**
 * One feedback: feedbackType 1..5 (2 = hardware, with its product), time in ms (the
 * settings SDK has the same shape).
 */
public class FeedbackBean implements Serializable {
    private int feedbackId;
    private String content;
    private int feedbackType;
    private DeviceBean product;
    private long feedbackTime;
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

    public DeviceBean getProduct() {
        return product;
    }

    public long getFeedbackTime() {
        return feedbackTime;
    }

    public HetUserInfoBean getUser() {
        return user;
    }
}
