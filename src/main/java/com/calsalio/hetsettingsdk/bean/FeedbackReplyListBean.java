package com.calsalio.hetsettingsdk.bean;

import com.calsalio.message.sdk.bean.MessagePageBean;

import java.util.List;

/**
 * A page of the replies to one feedback, newest first.
 */
public class FeedbackReplyListBean {

    private List<FeedbackReplyBean> list;
    private MessagePageBean pager;

    public List<FeedbackReplyBean> getList() {
        return list;
    }

    public MessagePageBean getPager() {
        return pager;
    }
}
