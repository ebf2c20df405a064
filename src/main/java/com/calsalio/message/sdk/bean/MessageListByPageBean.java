/*
 * One page of a message list: its messages and the pager that tells whether another page follows.
 */
package com.calsalio.message.sdk.bean;

import java.io.Serializable;
import java.util.List;

public class MessageListByPageBean implements Serializable {

    private List<MessageBean> list;
    private MessagePageBean page;

    public List<MessageBean> getList() {
        return list;
    }

    public MessagePageBean getPage() {
        return page;
    }
}
