/*
 * Forwards the model's device-agree and message-update calls and reports each outcome to the view
 * as one flag constant. A response code of 0 gives the success flag, and any other code or a
 * stream error gives the matching failure flag. Each subscription is added to mRxManage.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import com.calsalio.message.sdk.constant.MessageConstant;

/**
 *Description ：设备Presenter
 */
public class MsgDevicePresenter extends MsgDeviceContract.Presenter{

    @Override
    public void deviceAgree(String businessParam) {
        mRxManage.add(mModel.deviceAgree(businessParam).subscribe(data -> {
            // The return stops a nonzero code from also reporting success.
            if(data.getCode()!=0){
                mView.Failed(MessageConstant.MSG_DEVICE_ACCEPT_FAIL);
                return;
            }
            mView.success(MessageConstant.MSG_DEVICE_ACCEPT_SUCCESS);
        }, throwable -> mView.Failed(MessageConstant.MSG_DEVICE_ACCEPT_FAIL)));
    }

    @Override
    public void updateMsg(String msgId) {
        mRxManage.add(mModel.updateMsg(msgId).subscribe(data -> {
            if(data.getCode()!=0){
                mView.Failed(MessageConstant.MSG_TYPE_LIST_UPDATE_FAIL);
                return;
            }
            mView.success(MessageConstant.MSG_TYPE_LIST_UPDATE_SUCCESS);
        }, throwable -> mView.Failed(MessageConstant.MSG_TYPE_LIST_UPDATE_FAIL)));
    }
}
