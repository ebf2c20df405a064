/*
 * Fetches the detail of one message-centre message by its numeric id, through a single
 * MsgMainModel held by a lazily made singleton.
 */
package cn.zalvivio.smart.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.ui.messageMain.MsgMainModel;

import rx.Observable;

/**
 * One message of the message centre, as the message SDK fetches it.
 */
public class MessageApi {
    private static volatile MessageApi instance;
    private final MsgMainModel model = new MsgMainModel();

    public static MessageApi getInstance() {
        if (instance == null) {
            synchronized (MessageApi.class) {
                if (instance == null) {
                    instance = new MessageApi();
                }
            }
        }
        return instance;
    }

    /**
     * The id is passed as its decimal text, so 42 becomes "42". The request itself and its
     * threading belong to the model.
     */
    public Observable<ApiResult<MessageBean>> get(int messageId) {
        return model.getMsgDetail(String.valueOf(messageId));
    }
}
