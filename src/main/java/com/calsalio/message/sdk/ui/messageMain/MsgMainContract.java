/*
 * Defines the three roles of the message home screen. The Model returns request Observables, the
 * Presenter subscribes to them, and the View receives either the type list or an error text.
 */
package com.calsalio.message.sdk.ui.messageMain;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;

import rx.Observable;

public interface MsgMainContract {


    interface Model extends BaseModel {
        /**
         * 获取消息类型列表
         */
        Observable<ApiResult<List<MessageTypeBean>>> getMsgTypeList();

        /**
         * 获取消息详情
         *
         * @param messageId 消息id
         */
        Observable<ApiResult<MessageBean>> getMsgDetail(String messageId);


    }

    interface View extends BaseView {
        void refreshSuccess(List<MessageTypeBean> typeList);

        /**
         * Called for a non-zero response code and for a thrown error alike.
         */
        void Failed(String errorMsg);
    }

    abstract class Presenter extends BasePresenter<Model, View> {

        /**
         * Left empty, so nothing loads until the view calls getMsgTypeList.
         */
        @Override
        public void onStart() {

        }

        /**
         * 获取消息类型列表
         */
        public abstract void getMsgTypeList();

    }
}
