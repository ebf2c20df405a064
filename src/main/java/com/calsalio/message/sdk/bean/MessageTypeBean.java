package com.calsalio.message.sdk.bean;

import java.io.Serializable;

/**
 * One row of the message centre: a message type with its latest message and unread count.
 */
public class MessageTypeBean implements Serializable {

    private int messageType;
    private String title;
    private String description;
    private String icon;
    private int unreadCount;
    /** epoch ms of the latest message */
    private long createTime;

    public int getMessageType() {
        return messageType;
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

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getCreateTime() {
        return createTime;
    }
}
