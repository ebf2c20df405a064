/*
 * Builds and sends the friend requests through the FriendApi service held by BaseRetrofit. Each
 * method names an endpoint path and assembles its parameters with HetParamsMerge: HTTPS, access
 * token and timestamp on all of them, and a signature on every call except the friend list. The
 * result is composed with the RxSchedulers.apply_io_main transformer. Every call except
 * getFriendList first registers a progress message for its path through setProgressMessage.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.api.FriendApi;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.hetfriendlibrary.bean.UserBean;

import java.util.List;

import rx.Observable;

public class FriendModel extends BaseRetrofit<FriendApi> implements FriendConstract.Model {


    @Override
    public Observable<ApiResult<List<FriendBean>>> getFriendList() {
        // The same path is passed both to the API call and to setPath, so the two stay in step;
        // listType is sent as "2".
        String path ="/v1/friend/list";
        // Unlike the other calls this one is unsigned and registers no progress message.
        return api.getFriendList(path, new HetParamsMerge()
                .add("listType","2")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<List<FriendBean>>>apply_io_main());
    }


    @Override
    public Observable<ApiResult> addFriend(String friendId) {
        String path ="/v1/friend/add";
        // Registers an empty message for this path; deleteFriend is the only call that registers
        // visible text.
        setProgressMessage(activity, "", path);

        return api.addFriend(path, new HetParamsMerge().add("friendId",friendId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true).getParams()).compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult> deleteFriend(String friendId) {
        String path ="/v1/friend/delete";
        // Loads the localized deleting text through the activity held by BaseRetrofit, so that
        // activity must be set before this call.
        setProgressMessage(activity, activity.getResources().getString(R.string.common_friend_deleting), path);

        return api.deleteFriend(path, new HetParamsMerge().add("friendId",friendId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true).getParams()).compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult<UserBean>> getUserByAccount(String account) {
        // The account goes out as the account parameter, and the reply carries a UserBean.
        String path ="/v1/user/getUserByAccount";
        setProgressMessage(activity, "", path);

        return api.getUserByAccount(path, new HetParamsMerge().add("account",account)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true).getParams()).compose(RxSchedulers.apply_io_main());
    }

    @Override
    public Observable<ApiResult> inviteFriend(String account) {
        // Sends the account rather than a friend id, unlike addFriend and deleteFriend.
        String path ="/v1/friend/invite";
        setProgressMessage(activity, "", path);

        return api.inviteFriend(path, new HetParamsMerge().add("account",account)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true).getParams()).compose(RxSchedulers.apply_io_main());
    }
}
