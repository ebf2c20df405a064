/*
 * Builds the message-list requests: each method fills a HetParamsMerge with its query fields, sets
 * the endpoint path and the https, sign, accessToken and timeStamp flags, then calls the matching
 * MessageApi method with the merged params and composes the result with RxSchedulers.io_main.
 * Nothing is subscribed here; MsgListPresenter subscribes to each returned Observable. The delete,
 * read, device-detail and friend-agree calls first register a progress message for their path
 * through setProgressMessage, while the list and update calls do not.
 */
package com.calsalio.message.sdk.ui.messageTypeList;

import android.text.TextUtils;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.api.MessageApi;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;

import rx.Observable;

public class MsgListModel extends BaseRetrofit<MessageApi> implements MsgListContract.Model {

    @Override
    public Observable<ApiResult<MessageListByPageBean>> getListByPage(String messageId, String messageType, String pageRow) {
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        // messageId is the paging cursor: an empty or null id leaves the key out so the server
        // returns the first page, as a refresh does with "", while load more passes the id of the
        // last row shown.
        if (!TextUtils.isEmpty(messageId)) hetParamsMerge.add("messageId", messageId);
        hetParamsMerge.add("messageType", messageType);
        // The count is sent under the key pageRows, although the parameter is named pageRow.
        hetParamsMerge.add("pageRows", pageRow);
        String path = "/v1/app/cms/message/getListByPage";
        hetParamsMerge.setPath(path).isHttps(true).sign(false)
                .accessToken(true).timeStamp(true);
        return api.getListByPage(path, hetParamsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<MessageListByPageBean>>io_main());
    }

    @Override
    public Observable<ApiResult> delete(String message, String messageId) {
        // The message argument is only the progress text shown for this path; the id to delete is
        // the second argument.
        setProgressMessage(activity, message, "/v1/app/cms/message/delete");
        String path = "/v1/app/cms/message/delete";
        HetParamsMerge hetParamsMerge = new HetParamsMerge()
                .add("messageId", messageId);
        hetParamsMerge.setPath(path).isHttps(true).sign(false)
                .accessToken(true).timeStamp(true);
        return api.delete(path, hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult> msgReaded(String messageId) {
        setProgressMessage(activity, "", "/v1/app/cms/message/msgReaded");
        String path = "/v1/app/cms/message/msgReaded";
        HetParamsMerge hetParamsMerge = new HetParamsMerge()
                .add("messageId", messageId);
        // Unlike the other requests in this class, accessToken is set to false here.
        hetParamsMerge.setPath(path).isHttps(true).sign(false)
                .accessToken(false).timeStamp(true);
        return api.msgReaded(path, hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult<DeviceDetailBean>> getBydeviceId(String deviceId) {
        setProgressMessage(activity, "", "/v1/device/product/getBydeviceId");
        String path = "/v1/device/product/getBydeviceId";
        HetParamsMerge hetParamsMerge = new HetParamsMerge()
                .add("deviceId", deviceId);
        hetParamsMerge.setPath(path).isHttps(true).sign(false)
                .accessToken(true).timeStamp(true);
        return api.getBydeviceId(path, hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult<DeviceDetailBean>>io_main());
    }

    @Override
    public Observable<ApiResult> agreeFriend(String friendId) {
        setProgressMessage(activity, "", "/v1/friend/agree");
        String path = "/v1/friend/agree";
        HetParamsMerge hetParamsMerge = new HetParamsMerge()
                .add("friendId", friendId);
        // This request, unlike the others in the class, is built with sign(true).
        hetParamsMerge.setPath(path).isHttps(true).sign(true)
                .accessToken(true).timeStamp(true);
        return api.agreeFriend(path, hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    @Override
    public Observable<ApiResult> updateMsg(String messageId) {
        // No setProgressMessage call precedes this request.
        String path = "/v1/app/cms/message/update";
        HetParamsMerge hetParamsMerge = new HetParamsMerge()
                .add("messageId", messageId);
        hetParamsMerge.setPath(path).isHttps(true).sign(false)
                .accessToken(true).timeStamp(true);
        return api.updateMsg(path, hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }
}
