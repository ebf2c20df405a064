package com.calsalio.message.sdk.bean;

import java.io.Serializable;

/**
 * One message of a list page or of the detail call.
 */
public class MessageBean implements Serializable {

    private int messageId;
    private String title;
    private String description;
    private String icon;
    private String businessParam;
    private String pictureUrl;
    private String summary;
    /** epoch ms */
    private long createTime;
    /** 0: no action, 1: the row offers an action */
    private int readonly;
    /** 1: waiting for an answer, 2: accepted */
    private int status;

    public int getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getBusinessParam() {
        return businessParam;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getSummary() {
        return summary;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getReadonly() {
        return readonly;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
