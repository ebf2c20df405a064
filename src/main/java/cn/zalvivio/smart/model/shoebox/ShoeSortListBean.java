/*
 * Pairs a shoe category name with the ShoeSortBean entries in that category; unlike the beans it
 * lists, it is not Serializable.
 */
package cn.zalvivio.smart.model.shoebox;

import java.util.List;

public class ShoeSortListBean {
    /**
     * 大类名称
     */
    private String shoeSortName;

    private List<ShoeSortBean> shoeSortBeanList;

    public ShoeSortListBean(String shoeSortName, List<ShoeSortBean> shoeSortBeanList) {
        this.shoeSortName = shoeSortName;
        // The list is stored by reference, so later changes to the caller's list show through this
        // object.
        this.shoeSortBeanList = shoeSortBeanList;
    }

    public String getShoeSortName() {
        return shoeSortName;
    }

    public void setShoeSortName(String shoeSortName) {
        this.shoeSortName = shoeSortName;
    }

    public List<ShoeSortBean> getShoeSortBeanList() {
        return shoeSortBeanList;
    }

    public void setShoeSortBeanList(List<ShoeSortBean> shoeSortBeanList) {
        this.shoeSortBeanList = shoeSortBeanList;
    }
}
