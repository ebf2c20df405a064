/*
 * Turns the model's Observables into view callbacks: each action subscribes to one MsgListModel
 * request, registers the subscription with mRxManage, and reports the outcome. A result whose code
 * is not 0 and a thrown error both count as failure and reach View.Failed with the matching FAIL
 * flag and a message, while success reaches View.success with the matching SUCCESS flag. List
 * results carry the page bean with position 0, while delete, friend-agree and update return the
 * caller's number unchanged with a null bean. Marking read reports nothing, and the device lookup
 * answers through an mRxManage event instead of the view.
 */
package com.calsalio.message.sdk.ui.messageTypeList;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.log.Logc;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.constant.MessageConstant;

import rx.functions.Action1;

public class MsgListPresenter extends MsgListContract.Presenter {
    @Override
    public void refreshList(String messageId, String messageType, String pageRow) {
        // Refresh and loadList run the same request; only the flags differ, which lets the view
        // replace its rows on refresh and append them on load more.
        mRxManage.add(mModel.getListByPage(messageId, messageType, pageRow)
                .subscribe(new Action1<ApiResult<MessageListByPageBean>>() {
                    @Override
                    public void call(ApiResult<MessageListByPageBean> result) {
                        // Any nonzero code is a server-side failure; getData is read only when the
                        // code is 0.
                        if (result.getCode() != 0) {
                            Logc.e("refreshList e =" + result.getMsg());
                            mView.Failed(MessageConstant.MSG_TYPE_LIST_REFRESH_FAIL, result.getMsg());
                            return;
                        }
                        MessageListByPageBean msgList = result.getData();
                        mView.success(MessageConstant.MSG_TYPE_LIST_REFRESH_SUCCESS, msgList, 0);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The error's message, which may be null, is both logged and sent to the
                        // view.
                        Logc.e("refreshList e =" + e.getMessage());
                        mView.Failed(MessageConstant.MSG_TYPE_LIST_REFRESH_FAIL, e.getMessage());
                    }
                }));

    }

    @Override
    public void loadList(String messageId, String messageType, String pageRow) {
        mRxManage.add(mModel.getListByPage(messageId, messageType, pageRow)
                .subscribe(new Action1<ApiResult<MessageListByPageBean>>() {
                    @Override
                    public void call(ApiResult<MessageListByPageBean> result) {
                        // Unlike refreshList, a nonzero code here reaches the view without being
                        // logged.
                        if (result.getCode() != 0) {
                            mView.Failed(MessageConstant.MSG_TYPE_LIST_LOAD_FAIL, result.getMsg());
                            return;
                        }
                        MessageListByPageBean msgList = result.getData();
                        mView.success(MessageConstant.MSG_TYPE_LIST_LOAD_SUCCESS, msgList, 0);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logc.e("loadList e =" + e.getMessage());
                        mView.Failed(MessageConstant.MSG_TYPE_LIST_LOAD_FAIL, e.getMessage());
                    }
                }));

    }

    @Override
    public void deleteMessage(String messageId, final int position) {
        // The localized deleting text is read from activity resources and handed to the model as
        // the progress message, so activity must be set before this is called.
        mRxManage.add(mModel.delete(activity.getResources().getString(R.string.commin_msg_deleting), messageId)
                .subscribe(new Action1<ApiResult>() {
                    @Override
                    public void call(ApiResult result) {
                        if (result.getCode() != 0) {
                            mView.Failed(MessageConstant.MSG_TYPE_LIST_DELETE_FAIL, result.getMsg());
                            return;
                        }
                        // No bean is returned for a delete. The view gets back the number it sent
                        // so it can remove that row locally.
                        mView.success(MessageConstant.MSG_TYPE_LIST_DELETE_SUCCESS, null, position);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logc.e("deleteMessage e =" + e.getMessage());
                        mView.Failed(MessageConstant.MSG_TYPE_LIST_DELETE_FAIL, e.getMessage());
                    }

                }));

    }

    @Override
    public void readMessage(String messageId) {
        // Both the result and any error are consumed silently: the view gets no success or Failed
        // call for marking a message read.
        mRxManage.add(mModel.msgReaded(messageId).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult apiResult) {
                if (apiResult.getCode() != 0) {
                    return;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        }));
    }

    @Override
    public void getBydeviceId(final String deviceId) {
        // The answer goes to mRxManage.post under the event name het_event_msg_get_device_detail
        // rather than to mView.
        mRxManage.add(mModel.getBydeviceId(deviceId).subscribe(new Action1<ApiResult<DeviceDetailBean>>() {
            @Override
            public void call(ApiResult<DeviceDetailBean> apiResult) {
                if (apiResult.getCode() != 0) {
                    // The same event carries a String message on failure and a DeviceDetailBean on
                    // success, so a receiver must check the object's type.
                    mRxManage.post("het_event_msg_get_device_detail", apiResult.getMsg());
                    return;
                }
                DeviceDetailBean deviceDetailBean = apiResult.getData();
                mRxManage.post("het_event_msg_get_device_detail", deviceDetailBean);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Logc.e("getBydeviceId e =" + e.getMessage());
                // A thrown error is posted under the same event as its message string, like a
                // nonzero code.
                mRxManage.post("het_event_msg_get_device_detail", e.getMessage());
            }
        }));
    }

    @Override
    public void agreeFriend(String friendId, final int position) {
        // Handled like deleteMessage, but with an empty progress text set in the model and the
        // friend-accept flags; position is returned unchanged, for example 3 in gives
        // success(MSG_FRIEND_ACCEPT_SUCCESS, null, 3).
        mRxManage.add(mModel.agreeFriend(friendId)
                .subscribe(new Action1<ApiResult>() {
                    @Override
                    public void call(ApiResult result) {
                        if (result.getCode() != 0) {
                            mView.Failed(MessageConstant.MSG_FRIEND_ACCEPT_FAIL, result.getMsg());
                            return;
                        }
                        // The number is passed back so the view can update the row that was agreed.
                        mView.success(MessageConstant.MSG_FRIEND_ACCEPT_SUCCESS, null, position);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logc.e("agreeFriend e =" + e.getMessage());
                        mView.Failed(MessageConstant.MSG_FRIEND_ACCEPT_FAIL, e.getMessage());
                    }
                }));


    }

    @Override
    public void updateMsg(String messageId, final int position) {
        // Same pattern as agreeFriend with the MSG_TYPE_LIST_UPDATE flags, returning position
        // unchanged.
        mRxManage.add(mModel.updateMsg(messageId)
                .subscribe(new Action1<ApiResult>() {
                    @Override
                    public void call(ApiResult result) {
                        if (result.getCode() != 0) {
                            mView.Failed(MessageConstant.MSG_TYPE_LIST_UPDATE_FAIL, result.getMsg());
                            return;
                        }
                        // The number is passed back so the view can update the updated row.
                        mView.success(MessageConstant.MSG_TYPE_LIST_UPDATE_SUCCESS, null, position);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logc.e("updateMsg e =" + e.getMessage());
                        mView.Failed(MessageConstant.MSG_TYPE_LIST_UPDATE_FAIL, e.getMessage());
                    }
                }));
    }
}
