package cn.zalvivio.smart.model;

import com.calsalio.message.sdk.bean.MessagePageBean;
import java.util.List;

/**
 * A page of the replies to a feedback.
 */
public class FeedbackReplyListBean {
    private List<FeedbackReplyBean> list;
    private MessagePageBean pager;

    public List<FeedbackReplyBean> getList() {
        return list;
    }

    public MessagePageBean getPager() {
        return pager;
    }
}
