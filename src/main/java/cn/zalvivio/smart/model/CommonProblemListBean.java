/*
 * One page: the problems in list order, plus paging info in the message SDK's page type.
 */
package cn.zalvivio.smart.model;

import com.calsalio.message.sdk.bean.MessagePageBean;
import java.util.List;

/**
 * A page of common problems.
 */
public class CommonProblemListBean {
    private List<CommonProblemBean> list;
    private MessagePageBean pager;

    public List<CommonProblemBean> getList() {
        return list;
    }

    public MessagePageBean getPager() {
        return pager;
    }
}
