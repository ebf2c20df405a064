/*
 * Fills the FeedBackContract.Model role on a BaseRetrofit base that is typed with FeedbackApi.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetsettingsdk.api.FeedbackApi;

import rx.Observable;

public class FeedBackModel extends BaseRetrofit<FeedbackApi> implements FeedBackContract.Model {
    @Override
    public Observable<ApiResult> feedback(String content, String contact) {
        return null;
    }
}
