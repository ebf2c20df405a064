/*
 * Declares the model, view and presenter for accepting a device authorization and updating a
 * message; unlike the list contract, the view receives only an integer flag, with no data, message
 * text or row number.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

public interface MsgDeviceContract {
    interface Model extends BaseModel {
        //设备授权同意
        Observable<ApiResult> deviceAgree(String deviceId);

        Observable<ApiResult> updateMsg(String messageId);
    }

    interface View extends BaseView {
        void success(int successFlag);

        void Failed(int flag);
    }

    abstract class Presenter extends BasePresenter<Model, View> {
        public void onStart(){};

        public abstract void deviceAgree(String deviceId); //同意设备授权

        public abstract void updateMsg(String messageID);
    }
}
