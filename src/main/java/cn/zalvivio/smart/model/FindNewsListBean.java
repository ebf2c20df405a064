/*
 * A page of FindNewsBean items with its pager. The page is Serializable and so are its items, so
 * the page can be stored as one object.
 */
package cn.zalvivio.smart.model;

import com.calsalio.message.sdk.bean.MessagePageBean;
import java.io.Serializable;
import java.util.List;

/**
 * A page of news (also cached by page).
 */
public class FindNewsListBean implements Serializable {
    private List<FindNewsBean> list;
    private MessagePageBean pager;

    public List<FindNewsBean> getList() {
        return list;
    }

    public MessagePageBean getPager() {
        return pager;
    }
}
