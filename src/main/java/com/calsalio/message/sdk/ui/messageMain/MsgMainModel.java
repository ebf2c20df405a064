/*
 * Builds the two message requests on the MessageApi Retrofit service. Each request sets its path,
 * HTTPS, a timestamp and no signature, then composes the Observable with RxSchedulers.io_main().
 * The two requests differ in access-token use and extra parameters.
 */
package com.calsalio.message.sdk.ui.messageMain;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.api.MessageApi;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;

import java.util.List;

import rx.Observable;

public class MsgMainModel extends BaseRetrofit<MessageApi> implements MsgMainContract.Model {


    @Override
    public Observable<ApiResult<List<MessageTypeBean>>> getMsgTypeList() {
        String path = "/v1/app/cms/message/getMsgTypeList";
        // Only the type-list request registers a progress message; the detail request below does
        // not.
        setProgressMessage(activity, "", path);

        return api.getMsgTypeList(path, new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<List<MessageTypeBean>>>io_main());
    }

    @Override
    public Observable<ApiResult<MessageBean>> getMsgDetail(String messageId) {
        String path = "/v1/app/cms/message/get";
        // Login state is read at call time, so the detail request carries an access token only
        // while signed in and can still be made when signed out.
        boolean isLogin = TokenManager.getInstance().isLogin();

        return api.getMsgDetail(path, new HetParamsMerge()
                .add("messageId", messageId)
                .add("version", "1.1")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(isLogin)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<MessageBean>>io_main());
    }
}
