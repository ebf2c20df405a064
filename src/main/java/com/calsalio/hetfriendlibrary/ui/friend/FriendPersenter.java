/*
 * Runs each friend request from the model, adds its subscription to mRxManage and reports to the
 * view under a fixed request code: 1004 list, 1008 add, 1006 delete, 1010 user lookup, 1012
 * invite. A result code of 0 counts as success; any other code, or an error, is logged and
 * reported through Failed with its message. Add and invite also post an event on success through
 * mRxManage. Before reporting, they replace the message for some server error codes with a
 * localized string.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.log.Logc;

import java.util.List;

public class FriendPersenter extends FriendConstract.Presenter {

    /**
     * Nothing happens on start; requests begin only when one of the methods below is called.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void getFriendList() {
        // A non-zero result code is logged and reported to the view as Failed, as is a request
        // error.
        mRxManage.add( mModel.getFriendList().subscribe(
                result -> {
                    if(result.getCode()==0){
                        List<FriendBean> list = result.getData();
                        // The list is the payload, and index 0 carries no position here.
                        mView.success(1004,list,0);

                    }else{
                        Logc.e("getFriendList e ="+result.getMsg());
                        mView.Failed(1004,result.getMsg());
                    }

                }, e -> {
                    Logc.e("getFriendList e ="+e.getMessage());
                    mView.Failed(1004,e.getMessage());
                }));


    }

    @Override
    public void addFriend(String friendId) {
        mRxManage.add( mModel.addFriend(friendId).subscribe(
                result -> {
                    if(result.getCode()==0){
                        mView.success(1008,null,0);
                        // After the view is told, het_friend_add_friend_success is posted with no
                        // payload for other subscribers.
                        mRxManage.post("het_friend_add_friend_success",null);
                    }else{
                        Logc.e("addFriend e ="+result.getMsg());
                        mView.Failed(1008,result.getMsg());
                    }

                }, e -> {
                    Logc.e("addFriend e ="+e.getMessage());


                    // The error is read as an ApiException so that its server code can be checked
                    // and its message field replaced.
                    ApiException exception = (ApiException)e;

                    // Two server codes get text from resources, one
                    // common_message_not_add_yourself and the other
                    // common_message_has_been_invited; any other code keeps the message it came
                    // with.
                    if(exception.getCode() == 100022100) {
                        exception.message = getActivity().getResources().getString(R.string.common_message_not_add_yourself);
                    }else if(exception.getCode() == 100021007){
                        //已经是邀请的好友
                        exception.message = getActivity().getResources().getString(R.string.common_message_has_been_invited);
                    }

                    // Errors are reported under the same 1008 code as the non-zero result branch.
                    mView.Failed(1008,exception.getMessage());
                }));
    }

    @Override
    public void deleteFriend(String friendId, int index) {
        mRxManage.add( mModel.deleteFriend(friendId).subscribe(
                result -> {
                    if(result.getCode()==0){
                        // The caller's index comes back unchanged so the view knows which row the
                        // deletion was for; no event is posted, unlike add and invite.
                        mView.success(1006,null,index);
                    }else{
                        Logc.e("deleteFriend e ="+result.getMsg());
                        mView.Failed(1006,result.getMsg());
                    }

                }, e -> {
                    Logc.e("deleteFriend e ="+e.getMessage());
                    mView.Failed(1006,e.getMessage());
                }));
    }

    @Override
    public void getUserByAccount(String account) {
        mRxManage.add( mModel.getUserByAccount(account).subscribe(
                result -> {
                    if(result.getCode()==0){
                        // The UserBean payload reaches the view as info.
                        mView.success(1010,result.getData(),0);
                    }else{
                        Logc.e("getUserByAccount e ="+result.getMsg());
                        mView.Failed(1010,result.getMsg());
                    }

                }, e -> {
                    Logc.e("getUserByAccount e ="+e.getMessage());
                    mView.Failed(1010,e.getMessage());
                }));
    }

    @Override
    public void inviteFriend(String account) {
        mRxManage.add( mModel.inviteFriend(account).subscribe(
                result -> {
                    if(result.getCode()==0){
                        mView.success(1012,null,0);
                        // After the view is told, het_friend_invite_friend_success is posted with
                        // no payload.
                        mRxManage.post("het_friend_invite_friend_success",null);
                    }else{
                        Logc.e("inviteFriend e ="+result.getMsg());
                        mView.Failed(1012,result.getMsg());
                    }

                }, e -> {
                    Logc.e("inviteFriend e ="+e.getMessage());

                    ApiException exception = (ApiException)e;
                    // Only the already-invited code is remapped here; the other code that
                    // addFriend handles is not.
                    if(exception.getCode() == 100021007){
                        exception.message = getActivity().getResources().getString(R.string.common_message_has_been_invited);
                    }

                    mView.Failed(1012,exception.getMessage());
                }));
    }
}
