/*
 * Holder of one reply: the id is read-only, while content, user, time and picture URLs have
 * setters.
 */
package com.calsalio.hetsettingsdk.bean;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

import java.util.ArrayList;

/**
 * One reply of a feedback (replyTime in epoch ms).
 */
public class FeedbackReplyBean {

    private int replyId;
    private String replyContent;
    private HetUserInfoBean replyUser;
    private long replyTime;
    /**
     * A concrete ArrayList of strings, the type Intent.putStringArrayListExtra takes.
     */
    private ArrayList<String> feedbackPicUrls;

    public int getReplyId() {
        return replyId;
    }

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

    public ArrayList<String> getFeedbackPicUrls() {
        return feedbackPicUrls;
    }

    public void setFeedbackPicUrls(ArrayList<String> feedbackPicUrls) {
        this.feedbackPicUrls = feedbackPicUrls;
    }
}
