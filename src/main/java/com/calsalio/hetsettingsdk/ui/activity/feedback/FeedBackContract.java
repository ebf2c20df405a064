/*
 * Sets out the MVP contract for sending a feedback text with a contact: the presenter's feedback
 * call drives the model's ApiResult Observable and reports to the view through success or Failed.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * Contract of the simple feedback screen (a text and a contact).
 */
public interface FeedBackContract {

    interface Model extends BaseModel {
        Observable<ApiResult> feedback(String content, String contact);
    }

    interface View extends BaseView {
        void success();

        void Failed(String msg);
    }

    abstract class Presenter extends BasePresenter<Model, View> {
        public abstract void feedback(String content, String contact);
    }
}
