/*
 * Defines the model-view-presenter contract for the friend screen. The Model issues the five
 * friend and user requests as Rx observables of ApiResult. The Presenter drives those requests and
 * reports to the View through success or Failed.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.hetfriendlibrary.bean.UserBean;

import java.util.List;

import rx.Observable;

public interface FriendConstract {

    interface Model extends BaseModel {

        //获取好友列表
        Observable<ApiResult<List<FriendBean>>> getFriendList();

        //添加好友
        Observable<ApiResult> addFriend(String friendId);

        //删除好友
        Observable<ApiResult> deleteFriend(String friendId);

        //通过账号获取用户信息
        Observable<ApiResult<UserBean>> getUserByAccount(String account);

        //邀请好友
        Observable<ApiResult> inviteFriend(String account);

    }

    interface View extends BaseView {

        /**
         * code tells which request answered, info carries its payload or null, and index carries a
         * list position where the request had one, as deleteFriend does.
         */
        void success(int code, Object info, int index);

        /**
         * msg is the message to show, taken from the server result or the exception.
         */
        void Failed(int code, String msg);
    }

    /**
     * BasePresenter's type parameters bind this presenter to the Model and View declared above.
     */
    abstract class Presenter extends BasePresenter<Model, FriendConstract.View> {

        //获取好友列表
        public abstract void getFriendList();

        //添加好友
        public abstract void addFriend(String friendId);

        //删除好友
        public abstract void deleteFriend(String friendId, int index);

        //通过账号获取用户信息
        public abstract void getUserByAccount(String account);

        //邀请好友
        public abstract void inviteFriend(String account);
    }
}
