/*
 * Fetches message data through MsgMainModel and passes it on, either by opening a message's page
 * or by handing the type list to a callback.
 */
package com.calsalio.message.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.log.Logc;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.calsalio.message.sdk.constant.MessageConstant;
import com.calsalio.message.sdk.ui.base.MsgWebViewActivity;
import com.calsalio.message.sdk.ui.messageMain.MsgMainModel;

import java.util.List;

import rx.functions.Action1;


public class HetMsgManager {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile HetMsgManager mInstance;

    public static HetMsgManager getInstance() {
        if (mInstance == null) {
            synchronized (HetMsgManager.class) {
                if (mInstance == null) {
                    mInstance = new HetMsgManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Fetches the message detail and opens two activities at once: the caller's activity first,
     * then the web page on top of it, so leaving the page returns to that activity. An empty
     * messageId throws before any request is made.
     */
    public void msgDetailToShow(final Context context, final String messageId, final Class<?> activityClass) {

        if (TextUtils.isEmpty(messageId)) {
            throw new IllegalArgumentException("messageId is null");
        }
        new MsgMainModel().getMsgDetail(messageId)
                .subscribe(new Action1<ApiResult<MessageBean>>() {
                    @Override
                    public void call(final ApiResult<MessageBean> result) {
                        // A null result or non-zero code opens nothing and reports nothing.
                        if (result != null && result.getCode() == 0) {
                            final MessageBean data = result.getData();
                            String url = data.getBusinessParam();
                            if (TextUtils.isEmpty(url)) {
                                url = data.getDescription();
                            }
                            final Intent intent = new Intent(context, MsgWebViewActivity.class);
                            intent.putExtra(MessageConstant.WebView.TITLE, data.getTitle());
                            intent.putExtra(MessageConstant.WebView.URL, url);
                            intent.putExtra(MessageConstant.WebView.TITLE_FLAG, true);

                            Intent mainIntent = new Intent(context, activityClass);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivities(new Intent[]{mainIntent, intent});

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        // An API error still opens the page, with a fixed title and the error
                        // message as its content. Any other failure is only logged.
                        if (throwable instanceof ApiException) {
                            final String msg = throwable.getMessage();
                            Logc.e(msg);
                            final Intent intent = new Intent(context, MsgWebViewActivity.class);
                            intent.putExtra(MessageConstant.WebView.TITLE, "服务异常");
                            intent.putExtra(MessageConstant.WebView.URL, msg);

                            Intent mainIntent = new Intent(context, activityClass);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivities(new Intent[]{mainIntent, intent});

                        } else {
                            Logc.e("failed");
                        }
                    }
                });
    }

    /**
     * Passes the data and the code to onSuccess even when the code is non-zero. On failure it
     * passes -1 as both codes along with the throwable's message.
     */
    public void getMainMsg(final IMsgCallback<List<MessageTypeBean>> callback) {
        new MsgMainModel().getMsgTypeList()
                .subscribe(new Action1<ApiResult<List<MessageTypeBean>>>() {
                    @Override
                    public void call(ApiResult<List<MessageTypeBean>> result) {
                        callback.onSuccess(result.getData(), result.getCode());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onFailure(-1, throwable.getMessage(), -1);
                    }
                });
    }

    public void setRefreshHeader() {

    }

    public interface IMsgCallback<T> {
        void onSuccess(T data, int code);

        void onFailure(int code, String msg, int error);
    }
}
