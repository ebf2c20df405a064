/*
 * One page: the feedback items in list order, plus paging info in the message SDK's page type.
 */
package cn.zalvivio.smart.model;

import com.calsalio.message.sdk.bean.MessagePageBean;
import java.util.List;

/**
 * A page of the user's feedback.
 */
public class FeedbackListBean {
    private List<FeedbackBean> list;
    private MessagePageBean pager;

    public List<FeedbackBean> getList() {
        return list;
    }

    public MessagePageBean getPager() {
        return pager;
    }
}
