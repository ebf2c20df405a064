/*
 * Serializable wrapper holding one list of AdvContentBean items, stored and returned by reference,
 * and null until set.
 */
package cn.zalvivio.smart.model;

import java.io.Serializable;
import java.util.List;

public class AdvListBean implements Serializable {
    private List<AdvContentBean> advList;

    public List<AdvContentBean> getAdvList() {
        return advList;
    }

    public void setAdvList(List<AdvContentBean> advList) {
        this.advList = advList;
    }
}
