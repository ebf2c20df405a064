/*
 * Builds the requests behind the share screens: loading a friend's shared and unshared devices,
 * removing one share, and inviting a friend to several devices at once. Each method fills a
 * HetParamsMerge with its body fields, the path, HTTPS, the access token and a timestamp. It then
 * hands the params to the api and composes the resulting Observable with
 * RxSchedulers.apply_io_main(). The two list reads are unsigned, while the delete and the invite
 * are signed.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import android.text.TextUtils;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.api.FriendApi;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.hetfriendlibrary.utils.HetFriendUtils;

import java.util.List;

import rx.Observable;

public class ShareDeviceModel extends BaseRetrofit<FriendApi> implements ShareDeviceConstract.Model {

    @Override
    public Observable<ApiResult<List<AuthDeviceBean>>> getAuthFriendDevice(String friendId) {
        return api.getAuthFriendDevice("/v1/device/auth/getAuthFriendDevice",
                new HetParamsMerge()
                        .add("friendId", friendId)
                        .setPath("/v1/device/auth/getAuthFriendDevice")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.apply_io_main());
    }


    /**
     * 删除授权好友的设备
     */
    @Override
    public Observable<ApiResult> deviceAuthDel(String deviceId,String userId) {
        // Registers a progress message for the delete path. getAuthFriendDevice sets none, and the
        // list screen shows its own pull-refresh indicator for that request instead.
        setProgressMessage(activity, activity.getResources().getString(R.string.common_friend_deleting), "/v1/device/auth/del");

        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.setPath("/v1/device/auth/del")
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true);

        hetParamsMerge.add("deviceId", deviceId);

        // userId is added only when non-empty. The list screen passes the friend's id.
        if(!TextUtils.isEmpty(userId)){
            hetParamsMerge.add("userId", userId);
        }


        return api.deviceAuthDel("/v1/device/auth/del", hetParamsMerge.getParams())
                .compose(RxSchedulers.apply_io_main());
    }


    @Override
    public Observable<ApiResult<List<AuthDeviceBean>>> getNotAuthFriendDevice(String friendId) {
        // Registers an empty progress message for this path.
        setProgressMessage(activity, "", "/v1/device/auth/getNotAuthFriendDevice");
        // Uses the same api method as getAuthFriendDevice; only the path string and the params
        // differ.
        return api.getAuthFriendDevice("/v1/device/auth/getNotAuthFriendDevice",
                new HetParamsMerge()
                        .add("friendId", friendId)
                        .setPath("/v1/device/auth/getNotAuthFriendDevice")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    /**
     * 批量邀请授权设备
     */
    @Override
    public Observable<ApiResult> multiDeviceInvite(String[] deviceIds, String account) {
        // HetFriendUtils.multiDeviceFormat turns the id array into one string, which is sent as a
        // single deviceIds field. The invite screen passes the friend id as account.
        String deviceIdsStrs = HetFriendUtils.multiDeviceFormat(deviceIds);
        setProgressMessage(activity, "", "/v1/device/auth/multiInvite");
        return api.getAuthFriendDevice("/v1/device/auth/multiInvite",
                new HetParamsMerge()
                        .add("deviceIds", deviceIdsStrs)
                        .add("account", account)
                        .setPath("/v1/device/auth/multiInvite")
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.apply_io_main());
    }

}
