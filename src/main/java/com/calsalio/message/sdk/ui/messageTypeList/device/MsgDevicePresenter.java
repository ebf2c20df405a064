package com.calsalio.message.sdk.ui.messageTypeList.device;

/**
 *Description ：设备Presenter
 */
public class MsgDevicePresenter extends MsgDeviceContract.Presenter{

    /**
     * A non-zero response code reports failure 1012, the same flag as a transport error. Success
     * reports 1011.
     */
    @Override
    public void deviceAgree(String businessParam) {
        mRxManage.add(mModel.deviceAgree(businessParam).subscribe(data -> {
            if(data.getCode()!=0){
                mView.Failed(1012);
                return;
            }
            mView.success(1011);
        }, throwable -> mView.Failed(1012)));
    }

    @Override
    public void updateMsg(String msgId) {
        // This uses the same pattern as deviceAgree, with flags 1009 and 1010.
        mRxManage.add(mModel.updateMsg(msgId).subscribe(data -> {
            if(data.getCode()!=0){
                mView.Failed(1010);
                return;
            }
            mView.success(1009);
        }, throwable -> mView.Failed(1010)));
    }
}
