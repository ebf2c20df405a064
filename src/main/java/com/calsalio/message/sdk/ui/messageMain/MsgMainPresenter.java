/*
 * Runs the model's type-list request and sends the outcome to the view. Code 0 passes the data to
 * refreshSuccess; any other code, or an error from the stream, goes to Failed with its message.
 */
package com.calsalio.message.sdk.ui.messageMain;

import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;

public class MsgMainPresenter extends MsgMainContract.Presenter {

    @Override
    public void getMsgTypeList() {
        mRxManage.add(mModel.getMsgTypeList()
                        .subscribe(response -> {
                                    // Only code 0 counts as success; the data list is handed on as
                                    // received.
                                    if (response.getCode() == 0) {
                                        List<MessageTypeBean> list = response.getData();
                                        mView.refreshSuccess(list);
                                    } else {
                                        mView.Failed(response.getMsg());
                                    }
                                }
                                , e -> {
                                    // The shown view displays its own fixed failure text, so this
                                    // message is not put on screen there.
                                    mView.Failed(e.getMessage());
                                }));
    }
}
