/*
 * Sends the feedback text and contact through the model and keeps the subscription in mRxManage. A
 * result code of 0 calls the view's success, while any other code or a thrown error passes its
 * message to Failed.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.log.Logc;

/**
 * 反馈
 */
public class FeedBackPresenter extends FeedBackContract.Presenter
{

    @Override
    public void onStart()
    {

    }

    @Override
    public void feedback(String content, String contact)
    {
        mRxManage.add(mModel.feedback(content, contact)
                .subscribe(this::onFeedbackSuccess, this::onFeedbackError)
        );
    }

    private void onFeedbackSuccess(ApiResult o)
    {
        // Any non-zero code counts as failure even though the request itself completed.
        if (o.getCode() != 0)
        {
            Logc.e("refreshList e =" + o.getMsg());
            mView.Failed(o.getMsg());
            return;
        }

        mView.success();
    }

    private void onFeedbackError(Throwable throwable)
    {
        mView.Failed(throwable.getMessage());
    }
}
