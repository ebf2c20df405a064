package com.calsalio.message.sdk.ui.messageTypeList;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;

import rx.Observable;

/**
 * Contract for the message list screens: the model issues requests, the presenter turns results
 * into flag codes, the view reacts to them.
 */
public interface MsgListContract {
    interface Model extends BaseModel {
        //分页获取列表
        Observable<ApiResult<MessageListByPageBean>> getListByPage(String messageId, String messageType, String pageRow);
        //删除消息
        Observable<ApiResult> delete(String message, String messageId);
        //标记已读
        Observable<ApiResult> msgReaded(String messageId);
        //根据deviceId获取设备详情
        Observable<ApiResult<DeviceDetailBean>> getBydeviceId(String deviceId);
        //同意好友邀请
        Observable<ApiResult> agreeFriend(String friendId);

        Observable<ApiResult> updateMsg(String messageId);
    }

    interface View extends BaseView {
        /**
         * successFlag is odd (1001 refresh, 1003 load more, 1005 delete, 1007 agree friend, 1009
         * update). bean is null except for list results. position is the number the view sent with
         * the action, 0 for list results.
         */
        void success(int successFlag, MessageListByPageBean bean, int position);

        /**
         * flag is the matching success flag plus one, e.g. 1002 for a failed refresh.
         */
        void Failed(int flag, String message);
    }

    abstract class Presenter extends BasePresenter<Model, View> {
        public void onStart(){};
        public abstract void refreshList(String messageId, String messageType, String pageRow); //下拉刷新
        public abstract void loadList(String messageId, String messageType, String pageRow); //获取更多
        public abstract void deleteMessage(String messageId, int position); //删除
        public abstract void readMessage(String messageId); //标记已读
        public abstract void getBydeviceId(String deviceId);
        public abstract void agreeFriend(String friendId, int position); //好友邀请
        public abstract void updateMsg(String messageId, int position);
    }
}
