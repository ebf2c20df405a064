package com.calsalio.hetsettingsdk.bean;

import java.util.List;

/**
 * The pictures of an upload or of one feedback.
 */
public class FeedbackPicUploadBean {

    private List<FeedbackPictureBean> pictureUrl;

    public List<FeedbackPictureBean> getPictureUrl() {
        return pictureUrl;
    }
}
