/*
 * Ties the device-sharing model, view and presenter together: the presenter takes the view's calls
 * and asks the Model for an Observable of ApiResult. Outcomes reach the View through success or
 * Failed, each tagged with a request id.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;

import java.util.List;

import rx.Observable;

/**
 * Contract of the device-sharing screens.
 */
public interface ShareDeviceConstract {

    /**
     * The not-shared query answers with the same device-list type as the shared one, so one view
     * path can render both lists.
     */
    interface Model extends BaseModel {

        //好友已授权的设备
        Observable<ApiResult<List<AuthDeviceBean>>> getAuthFriendDevice(String friendId);

        //好友未授权的设备
        Observable<ApiResult<List<AuthDeviceBean>>> getNotAuthFriendDevice(String friendId);

        //删除授权
        Observable<ApiResult> deviceAuthDel(String deviceId, String userId);

        //批量邀请
        Observable<ApiResult> multiDeviceInvite(String[] deviceIds, String account);
    }

    interface View extends BaseView {

        /**
         * requestId names the request (see ShareDevicePersenter), data its result, position the
         * number the view sent with a delete.
         */
        void success(int requestId, Object data, int position);

        /**
         * Failure counterpart of success: it carries the same kind of requestId, an error text
         * instead of data, and no position.
         */
        void Failed(int requestId, String errorInfo);
    }

    abstract class Presenter extends BasePresenter<Model, ShareDeviceConstract.View> {

        public abstract void getAuthFriendDevice(String friendId);

        public abstract void deviceAuthDel(String deviceId, String userId, int position);

        public abstract void getNotAuthFriendDevice(String friendId);

        /**
         * The device ids go as a String array. HetFriendUtils.multiDeviceFormat joins such an
         * array with commas, e.g. {"a","b"} becomes "a,b".
         */
        public abstract void multiDeviceInvite(String[] deviceIds, String account);
    }
}
