/*
 * Builds the two requests behind device-authorization acceptance, each filling a HetParamsMerge
 * with one id, setting path and flags, and composing the MessageApi call with RxSchedulers.io_main
 * for a presenter to subscribe to. deviceAgree is signed and registers a progress message for its
 * path first.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.api.MessageApi;

import rx.Observable;

public class MsgDeviceInviteModel extends BaseRetrofit<MessageApi> implements MsgDeviceContract.Model {

    @Override
    public Observable<ApiResult> deviceAgree(String deviceId) {
        setProgressMessage(activity, "", "/v1/device/auth/agree");
        String path = "/v1/device/auth/agree";
        HetParamsMerge hetParamsMerge = new HetParamsMerge()
                .add("deviceId", deviceId);
        hetParamsMerge.setPath(path).isHttps(true).sign(true)
                .accessToken(true).timeStamp(true);
        return api.deviceAgree(path, hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }

    /**
     * Same path, parameter and flags as MsgListModel.updateMsg, with no progress message set.
     */
    @Override
    public Observable<ApiResult> updateMsg(String messageId) {
        String path = "/v1/app/cms/message/update";
        HetParamsMerge hetParamsMerge = new HetParamsMerge()
                .add("messageId", messageId);
        hetParamsMerge.setPath(path).isHttps(true).sign(false)
                .accessToken(true).timeStamp(true);
        return api.updateMsg(path, hetParamsMerge.getParams()).compose(RxSchedulers.<ApiResult>io_main());
    }
}
