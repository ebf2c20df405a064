/*
 * Holds the id and URL of one uploaded feedback picture, read through getters only.
 */
package com.calsalio.hetsettingsdk.bean;

/**
 * One uploaded feedback picture.
 */
public class FeedbackPictureBean {

    private String feedbackPicId;
    private String feedbackPicUrl;

    public String getFeedbackPicId() {
        return feedbackPicId;
    }

    public String getFeedbackPicUrl() {
        return feedbackPicUrl;
    }
}
