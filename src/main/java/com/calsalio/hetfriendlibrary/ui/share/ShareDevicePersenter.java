/*
 * Runs each share request from ShareDeviceModel and turns its outcome into a call on the view.
 * Each method subscribes to the model's Observable, keeps the subscription in mRxManage, and
 * reports under a fixed code: 1014 for the shared list, 1016 for a delete, 1018 for the unshared
 * list and 1020 for an invite. An ApiResult code of 0 goes to success. Any other code goes to
 * Failed with the server message, and a thrown error goes to Failed with the exception message.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;

import java.util.List;

public class ShareDevicePersenter extends ShareDeviceConstract.Presenter {
    @Override
    public void getAuthFriendDevice(String friendId) {
        mRxManage.add(mModel.getAuthFriendDevice(friendId).subscribe(result -> {
                    if (result.getCode() == 0) {
                        List<AuthDeviceBean> authDeviceBeanList = result.getData();
                        // -1 marks a result that refers to no particular row.
                        mView.success(1014, authDeviceBeanList, -1);
                    } else {
                        mView.Failed(1014, result.getMsg());
                    }
                }, throwable -> {
                    mView.Failed(1014, throwable.getMessage());
                })
        );
    }

    @Override
    public void deviceAuthDel(String deviceId, String userId, int position) {
        // On failure only the code 1016 and a message reach the view, not the key sent with the
        // delete.
        mRxManage.add(mModel.deviceAuthDel(deviceId, userId).subscribe(result -> {
                    if (result.getCode() == 0) {
                        // The number the view sent is passed back unchanged so the view removes
                        // the row whose delete button was clicked.
                        mView.success(1016, null, position);
                    } else {
                        mView.Failed(1016, result.getMsg());
                    }
                }, throwable -> {
                    mView.Failed(1016, throwable.getMessage());
                })
        );
    }

    @Override
    public void getNotAuthFriendDevice(String friendId) {
        mRxManage.add(mModel.getNotAuthFriendDevice(friendId).subscribe(result -> {
                    if (result.getCode() == 0) {
                        List<AuthDeviceBean> deviceBeanList = result.getData();
                        mView.success(1018, deviceBeanList, -1);
                    } else {
                        mView.Failed(1018, result.getMsg());
                    }
                }, throwable -> {
                    mView.Failed(1018, throwable.getMessage());
                })
        );
    }


    /**
     * 批量邀请授权设备
     */
    @Override
    public void multiDeviceInvite(String[] deviceIds, String account) {
        mRxManage.add(mModel.multiDeviceInvite(deviceIds, account).subscribe(result -> {
                    if (result.getCode() == 0) {
                        // The invite result carries no data; on it the view shows a tip and
                        // closes.
                        mView.success(1020, null, -1);
                    } else {
                        mView.Failed(1020, result.getMsg());
                    }
                }, throwable -> {
                    mView.Failed(1020, throwable.getMessage());
                })
        );
    }


    @Override
    public void onStart() {

    }

}
