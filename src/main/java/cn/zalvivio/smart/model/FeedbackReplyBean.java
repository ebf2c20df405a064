/*
 * Unlike the read-only beans around it, every field has a setter, so a reply can be built or
 * changed in code.
 */
package cn.zalvivio.smart.model;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

/**
 * One message of a feedback conversation, time in ms.
 */
public class FeedbackReplyBean {
    private String replyContent;
    private HetUserInfoBean replyUser;
    /**
     * A long, so millisecond times beyond the int range fit.
     */
    private long replyTime;

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public HetUserInfoBean getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(HetUserInfoBean replyUser) {
        this.replyUser = replyUser;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }
}
